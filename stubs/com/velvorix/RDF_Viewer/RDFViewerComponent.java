// Stand-in for the map viewer that hosts the plug-in: it opens the map database, shows the map
// component with the plug-in windows beside it, and drives the plug-in's life cycle.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.BasicConfigurator;

public class RDFViewerComponent
{
  private final Map map;
  private final MapComponent mapComponent = new MapComponent();
  public final JTabbedPane pluginWindows = new JTabbedPane();

  public RDFViewerComponent(Map map)
  {
    this.map = map;
  }

  public Map getMap()
  {
    return map;
  }

  public MapComponent getMapComponent()
  {
    return mapComponent;
  }

  public void pluginWindowRegister(JPanel panel, String title)
  {
    pluginWindows.addTab(title, panel);
  }

  public void showErrorMessageBox(String message, Throwable e)
  {
    JOptionPane.showMessageDialog(mapComponent, e == null ? message : message + "\n" + e, "Error",
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Arguments: the JDBC URL of the map database and the plug-in's class name.
   */
  public static void main(String[] args) throws Exception
  {
    BasicConfigurator.configure();
    RDFViewerComponent viewer = new RDFViewerComponent(new Map(args[0]));
    Plugin plugin = (Plugin) Class.forName(args[1]).getDeclaredConstructor().newInstance();
    Properties userSessionState = new Properties();
    plugin.init1(args[1].substring(args[1].lastIndexOf('.') + 1), null, userSessionState);
    plugin.init2(viewer);

    JFrame frame = new JFrame("RDF Viewer");
    viewer.mapComponent.setPreferredSize(new Dimension(800, 800));
    frame.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, viewer.mapComponent, viewer.pluginWindows));
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e)
      {
        plugin.shutdown();
      }
    });
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1200, 800);
    frame.setVisible(true);
  }
}
