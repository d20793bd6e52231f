// Stand-in for the map viewer's plug-in API: only what the geocoder plug-in uses.
package com.velvorix.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A plug-in the viewer loads by class name: init1 before the map exists, init2 once it does,
 * shutdown when the viewer closes.
 */
public interface Plugin
{
  void init1(String name, Element config, Properties userSessionState) throws Exception;

  void init2(RDFViewerComponent mainComponent) throws Exception;

  void shutdown();
}
