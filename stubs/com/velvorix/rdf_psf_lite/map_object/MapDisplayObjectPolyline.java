// Stand-in for the map library's display polyline.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectPolyline
{
  /** Vertices as consecutive lat, lon, z triples. */
  public final double[] latLonZ;

  public MapDisplayObjectPolyline(double[] latLonZ, Object style)
  {
    this.latLonZ = latLonZ;
  }
}
