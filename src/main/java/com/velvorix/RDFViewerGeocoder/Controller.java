/*
 * Plug-in entry point for the geocoder inside the RDF viewer. The viewer calls init1 first, then
 * init2, which builds the Model, the Panel and a MapRenderer and registers the panel; shutdown
 * saves session state through the model. Panel actions call the create*Selection methods, which
 * trim the input, ask the model or a helper for candidates and hand them to the panel. The
 * *Selected callbacks store the user's choice in the model and, while model.showResults is set,
 * pass SQL to model.displayQueryResults to show the matching geometry. model.selectedCountry and
 * model.selectedCity act as shared state that gates each next search step.
 */
package com.velvorix.RDFViewerGeocoder;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Controller implements Plugin
{
  public RDFViewerComponent mainComponent;
  /**
   * Package-private so that helpers such as CreateHousenumberSelection can read controller.model
   * and controller.panel directly.
   */
  Model model;
  Panel panel;
  private String name;
  /**
   * Kept from init1 until init2, where it is handed to the Model.
   */
  private Properties userSessionState;
  public Logger logger;

  public Controller()
  { }

  
  
  @Override
  public void init1(String name, Element config, Properties userSessionState) throws Exception
  { 
    this.name = name; 
    this.userSessionState = userSessionState;

    logger = Logger.getLogger(getClass());
    logger.setLevel(Level.ALL);
  }

  @Override
  public void init2(RDFViewerComponent mainComponent) throws Exception
  { // complete initialization of the plug in once viewer and map are established
    this.mainComponent = mainComponent;
    // Needs the map of the viewer, so it can only run in init2, after init1 has stored the session
    // state.
    model = new Model(this, userSessionState, mainComponent.getMap());
    panel = new Panel(this, model);
    panel.setName(name);

    // Registers the panel under the caption "RDF Content" so the viewer can show it as a window.
    mainComponent.pluginWindowRegister(panel, "RDF Content");
    // create class to render additional data
    new MapRenderer(mainComponent, model);
  }

  @Override
  public void shutdown()
  { model.saveSessionState();
  }

  public void repaint()
  { mainComponent.getMapComponent().repaint();
  }

  public void showMessageBox(String strMessage, Throwable e)
  { mainComponent.showErrorMessageBox(strMessage, e);
  }

  public void zoomToRect(double lonWest, double lonEast, double latSouth, double latNorth)
  { // set the visible area of the map component
    mainComponent.getMapComponent().setMapRectangle(lonWest, lonEast, latSouth, latNorth);
  }

  public void showResults(boolean show)
  { // keep model flag and result checkbox of the panel in sync
    // Returning when the value is unchanged skips a needless checkbox update and map repaint.
    if (model.showResults == show) return;
    model.showResults = show;
    panel.showResultChkBox.setSelected(show);
    repaint();
  }

  public void createCountrySelection(String strCountryName)
  {
    // A SQLException is reported in a message box and printed to the console, not thrown to the
    // caller.
    strCountryName = strCountryName.trim();

    logger.info("-------------------------------\nSearching country " + strCountryName + " ...");
    try {
      List<Country> searchCountry = model.searchCountry(strCountryName);
      panel.setSelectionPanelCountry(searchCountry);
    } catch (SQLException e) {
      showMessageBox("Error searching country", e); e.printStackTrace();
    }
  }

  public void createCitySelection(String strCityName)
  {
    // Without a selected country there is nothing to search in, so the user gets a message and no
    // query runs.
    if (model.selectedCountry == null)
      {
      showMessageBox("Please select country first", null);
      return;
      }

    strCityName = strCityName.trim();

    logger.info("-------------------------------\nSearching city " + strCityName + " ...");
    try {
      // Uses the two-argument searchCity of the model; the public searchCity below passes an extra
      // disambiguation flag.
      List<City> searchCity = model.searchCity(model.selectedCountry, strCityName);
      panel.setSelectionPanelCity(searchCity);
    } catch (SQLException e) {
      showMessageBox("Error searching city", e); 
      e.printStackTrace();
    }
  }

  public void createStreetSelection(String strStreetName)
  {
    if (model.selectedCity == null)
      {
      showMessageBox("Please select city first", null);
      return;
      }

    strStreetName = strStreetName.trim();

    logger.info("-------------------------------\nSearching street " + strStreetName + " ...");
    try {
      // Any exception, not just SQLException, is caught here and shown to the user.
      CreateStreetSelection ptrCreateStreetSelection = new CreateStreetSelection(this, model.selectedCity, strStreetName);
      ptrCreateStreetSelection.runAndFillGeocoderGUI();
    } catch (Exception e) {
      showMessageBox("Error creating street selection", e); e.printStackTrace();
    }
  }

  public void createHousenumberSelection(Street street)
  {
    // The choice is stored before the lookup starts so the model already holds the street.
    // CreateHousenumberSelection runs as its own thread, so this catch only sees errors raised
    // while creating or starting it.
    model.selectedStreet = street;

    logger.info("-------------------------------\nSearching housenumber in " + model.selectedStreet.name + " ...");
    try {
      CreateHousenumberSelection ptrHousenumberSelection = new CreateHousenumberSelection(this, model.selectedStreet);
      ptrHousenumberSelection.runAndFillGeocoderGUI();
    } catch (Exception e) {
      showMessageBox("Error creating housenumber selection", e); e.printStackTrace();
    }
  }



  public void citySelected(City city) throws Exception
  { // inform View that city has been selected

    logger.info("Selected city: " + city.toString() + " Id=" + city.adminPlaceOrZoneId);
    // Stored before any query runs, so the later street search works even when no results are
    // displayed.
    model.selectedCity = city;

    if (model.showResults)
      {
      // The type code decides where the links come from. Type "3110" takes links whose left or
      // right admin place has order 9 and belongs to this builtup id. Each query returns lon, lat
      // and the link id as line_num, ordered by link, so all points of one link are adjacent.
      if (city.adminOrZoneType.equals("3110"))
        {
        model.displayQueryResults(
          "select lon, lat, l.link_id as line_num " +
          "from rdf_admin_hierarchy ah " +
          "join rdf_link l on ah.admin_place_id in (l.left_admin_place_id, l.right_admin_place_id) " +
          "join rdf_link_geometry lg on l.link_id = lg.link_id " +
          "where ah.admin_order = 9 and ah.builtup_id = " + city.adminPlaceOrZoneId + " " +
          "order by l.link_id");
        }
      else
      if (city.adminOrZoneType.equals("1119"))
        {
        // Type "1119" matches on order8_id.
        model.displayQueryResults(
          "select lon, lat, l.link_id as line_num " + 
          "from rdf_admin_hierarchy ah " +
          "join rdf_link l on ah.admin_place_id in (l.left_admin_place_id, l.right_admin_place_id) " +
          "join rdf_link_geometry lg on l.link_id = lg.link_id " +
          "where order8_id = " + city.adminPlaceOrZoneId + " " +
          "order by l.link_id");
        }
      else
      if (city.adminOrZoneType.equals("KA") || 
          city.adminOrZoneType.equals("KD") ||
          city.adminOrZoneType.equals("PA") ||  
          city.adminOrZoneType.equals("NB") ||
          city.adminOrZoneType.equals("GC") ||
          city.adminOrZoneType.equals("DA"))
        { // zone types: links are taken from rdf_link_zone
        model.displayQueryResults(
          "select lon, lat, lz.link_id as line_num " + 
          "from rdf_link_zone lz " +
          "join rdf_link_geometry lg on lz.link_id = lg.link_id " +
          "where lz.zone_id = " + city.adminPlaceOrZoneId + " " +
          "order by lz.link_id");
        }
      else
      if (city.adminOrZoneType.equals("9998") || 
          city.adminOrZoneType.equals("4444") ||
          city.adminOrZoneType.equals("9709"))
        {
        // These three types match the id against either order8_id or builtup_id.
        model.displayQueryResults(
          "select lon, lat, l.link_id as line_num "
          + "from rdf_admin_hierarchy ah "
          + "join rdf_link l on ah.admin_place_id in (l.left_admin_place_id, l.right_admin_place_id) "
          + "join rdf_link_geometry lg on l.link_id = lg.link_id "
          + "where " + city.adminPlaceOrZoneId + " in (ah.order8_id, ah.builtup_id) "
          + "order by l.link_id"); 
        }
      else
        showMessageBox("Don't know where to browse for admin/zone/poi type " + city.adminOrZoneType , null);  
      }

    // Runs whether or not results were displayed.
    panel.setInputFieldPanel();
  }


  public void houseNumberRangeSelected(HouseNumber houseNumber) throws Exception
  { // inform View that housenumberRange has been selected
    if (!model.showResults) return;

    // A point address is shown from its own lat and lon. Otherwise the link ids are joined with
    // commas, so links 5 and 7 give "in (5,7)".
    if (houseNumber.getIsPointAddress())
      model.displayQueryResults("select lat, lon from RDF_ADDRESS_POINT " + 
                                "where ADDRESS_POINT_ID = " + houseNumber.getAddressPointId());
    else
    {
      StringBuffer l = new StringBuffer();
      for (Integer linkId : houseNumber.getLinkIds())
        l.append((l.length()==0 ? "" : ",") + linkId.intValue());
      model.displayQueryResults("select LINK_ID from RDF_ROAD_LINK where LINK_ID in (" + l + ")");
    }
  }



  public void countrySelected(Country country) throws Exception
  { // inform View that country has been selected
    model.selectedCountry = country;
    // Cleared so that a city from the previously chosen country can't be used for the next street
    // search.
    model.selectedCity = null;
    panel.setInputFieldPanel();
  }

  public void houseNumberRangeSelected(List<Integer> linkIds) throws Exception
  { // inform View that housenumberRange has been selected
    // Same link display as the non-point branch above, for a plain list of link ids.
    if (!model.showResults) return;

    StringBuffer l = new StringBuffer();
    for (int i=0; i < linkIds.size(); i++)
      l.append((i==0 ? "" : ",") + linkIds.get(i).intValue());
    model.displayQueryResults("select LINK_ID from RDF_ROAD_LINK where LINK_ID in (" + l + ")");
  }

  
  /**
   * These methods pass straight through to the model, so callers can search without going through
   * the panel.
   */
  public List<Country> searchCountry(String strCountryName) throws SQLException
  { return model.searchCountry(strCountryName);
  }
  
  public List<City> searchCity(Country country, String strCityName, boolean bDisambiguateCityName) throws SQLException
  { return model.searchCity(country, strCityName, bDisambiguateCityName);
  }
  
  public List<Street> searchStreet(City city, String strStreetName)
  { return model.searchStreet(city, strStreetName);
  }

  public void fillStreetWithHouseNumber(Street ptrStreet)  throws SQLException 
  { model.fillStreetWithHouseNumber(ptrStreet);  
  }

  public HouseNumber getLatLonForGivenHouseNumber(HouseNumber ptrHouseNumber, String strHouseNumberToFind) throws SQLException   
  { return model.getLatLonForGivenHouseNumber(ptrHouseNumber, strHouseNumberToFind);  
  }


}
