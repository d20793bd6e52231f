// Stand-in for the map viewer's map component: only what the geocoder plug-in uses.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * Shows the visible map rectangle; painting hands it to each registered workflow element in order.
 */
public class MapComponent extends JComponent
{
  private static final long serialVersionUID = 1L;

  public double lonWest = -180, lonEast = 180, latSouth = -90, latNorth = 90;
  public final TreeMap<Integer, MDWorkflowElement> workflowElements = new TreeMap<>();

  public void setMapRectangle(double lonWest, double lonEast, double latSouth, double latNorth)
  {
    this.lonWest = lonWest;
    this.lonEast = lonEast;
    this.latSouth = latSouth;
    this.latNorth = latNorth;
    repaint();
  }

  public void addWorkflowElement(MDWorkflowElement element, int order)
  {
    workflowElements.put(order, element);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());
    MDContext context = new MDContext((Graphics2D) g, this);
    for (MDWorkflowElement element : workflowElements.values())
    {
      try { element.render(context); } catch (Exception e) { e.printStackTrace(); }
    }
  }
}
