// Stand-in for the map library's coordinate utilities.
package com.velvorix.rdf_psf_lite.util;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;

public class CoordinateUtils
{
  /**
   * The point that lies percent of the line's length along it from its first vertex, as
   * {lat, lon}. Lengths are measured on the plane, with longitudes shortened by the cosine of the
   * latitude.
   */
  public static double[] percentFromRefToXY(MapDisplayObjectPolyline line, int percent)
  {
    double[] p = line.latLonZ;
    int segments = p.length / 3 - 1;
    double[] lengths = new double[segments];
    double total = 0;
    for (int i = 0; i < segments; i++)
    {
      double dLat = p[3*i+3] - p[3*i];
      double dLon = (p[3*i+4] - p[3*i+1]) * Math.cos(Math.toRadians((p[3*i+3] + p[3*i]) / 2));
      lengths[i] = Math.sqrt(dLat*dLat + dLon*dLon);
      total += lengths[i];
    }
    double rest = total * percent / 100;
    for (int i = 0; i < segments; i++)
    {
      if (rest <= lengths[i])
      {
        double f = lengths[i] == 0 ? 0 : rest / lengths[i];
        return new double[] { p[3*i] + f * (p[3*i+3] - p[3*i]), p[3*i+1] + f * (p[3*i+4] - p[3*i+1]) };
      }
      rest -= lengths[i];
    }
    return new double[] { p[p.length-3], p[p.length-2] };
  }
}
