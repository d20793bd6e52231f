// Stand-in for the map library's renderer: a plain one on the map component's Graphics2D.
package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.RDF_Viewer.MapComponent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;

/**
 * Draws in the first colour and the stroke, with longitude and latitude scaled linearly into the
 * map component's rectangle. Labels, fonts and the other settings are taken and left unused.
 */
public class MDContext
{
  private final Graphics2D g;
  private final MapComponent map;

  public MDContext(Graphics2D g, MapComponent map)
  {
    this.g = g;
    this.map = map;
  }

  private double x(double lon)
  {
    return (lon - map.lonWest) / (map.lonEast - map.lonWest) * map.getWidth();
  }

  private double y(double lat)
  {
    return (map.latNorth - lat) / (map.latNorth - map.latSouth) * map.getHeight();
  }

  public void renderPoint(double lat, double lon, Color color, Color fontColor, Stroke stroke, String label,
                          int scale, Object labelStyle)
  {
    renderPolyLine(new double[] { lat, lon, 0, lat, lon, 0 }, color, fontColor, stroke, label, scale, false, 0);
  }

  public void renderPolyLine(double[] latLonZ, Color color, Color fontColor, Stroke stroke, String label,
                             int scale, boolean labelAlongLine, int labelRepeat)
  {
    Path2D.Double path = new Path2D.Double();
    path.moveTo(x(latLonZ[1]), y(latLonZ[0]));
    for (int i = 3; i < latLonZ.length; i += 3)
      path.lineTo(x(latLonZ[i+1]), y(latLonZ[i]));
    g.setColor(color);
    g.setStroke(stroke);
    g.draw(path);
  }
}
