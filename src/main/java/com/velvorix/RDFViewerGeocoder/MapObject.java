/*
 * Holds one query result's points as a flat array of lat, lon, z triples.
 */
package com.velvorix.RDFViewerGeocoder;

public class MapObject
{
    public double[] latLonZ;
    
    public MapObject(double[] latLonZ)
    {
        this.latLonZ = latLonZ;
    }

}
