/*
 * Drives the geocoder plug-in the way the viewer does: each test builds a fresh viewer and
 * controller over a sample in-memory database, then types into the panel's fields, clicks its
 * buttons, and checks the listed labels, the drawn objects, the map rectangle or the recorded
 * error messages. Searches and result queries finish on other threads, so the tests poll with
 * await rather than checking at once.
 */
package com.velvorix.RDFViewerGeocoder;

import static org.junit.jupiter.api.Assertions.*;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.Map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The geocoder's searches and selections, run as the viewer runs the plug-in, on the sample database.
 */
class GeocoderTest
{
  /**
   * An unnamed H2 in-memory URL gives each connection its own database, so every test starts from
   * the same data; the escaped semicolon separates the two INIT scripts, schema before sample
   * rows.
   */
  static final String URL = "jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:/rdf_schema.sql'\\;"
                            + "RUNSCRIPT FROM 'classpath:/rdf_sample.sql'";

  /** The viewer, with its error message boxes recorded instead of shown. */
  static class RecordingViewer extends RDFViewerComponent
  {
    /**
     * Synchronized so that await can poll it from the test thread while messages are added as
     * searches report.
     */
    final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    RecordingViewer() throws Exception
    { super(new Map(URL));
    }

    @Override
    public void showErrorMessageBox(String message, Throwable e)
    { messages.add(message);
    }
  }

  interface Step
  { void run() throws Exception;
  }

  /**
   * Kept across startPlugin calls within one test, so what shutdown stores is what the next init1
   * reads.
   */
  final Properties session = new Properties();
  RecordingViewer viewer;
  Controller controller;

  @BeforeEach
  void start() throws Exception
  { startPlugin();
  }

  /**
   * init1 must come before init2, as in the viewer: the panel and renderer are registered only
   * once init2 has the viewer.
   */
  void startPlugin() throws Exception
  {
    viewer = new RecordingViewer();
    controller = new Controller();
    controller.init1("Geocoder", null, session);
    controller.init2(viewer);
  }

  static void await(BooleanSupplier condition) throws InterruptedException
  {
    // Polls up to 200 times, 50 ms apart, about ten seconds in all; the final check lets a
    // condition that turned true during the last sleep still pass.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean(), "timed out");
  }

  static List<Component> components(Container c)
  {
    List<Component> all = new ArrayList<>();
    // Depth first: each child comes before its own descendants, so the first match in button is
    // the outermost one.
    for (Component child : c.getComponents())
    {
      all.add(child);
      if (child instanceof Container) all.addAll(components((Container) child));
    }
    return all;
  }

  /** The texts of the panel's labels and buttons. */
  List<String> panelTexts()
  {
    // Components that are neither labels nor buttons map to null and are dropped.
    return components(controller.panel).stream()
      .map(c -> c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null)
      .filter(t -> t != null).collect(Collectors.toList());
  }

  AbstractButton button(String text)
  {
    // Takes the first button with exactly this text and throws if none has it.
    return (AbstractButton) components(controller.panel).stream()
      .filter(c -> c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text)).findFirst().orElseThrow();
  }

  /** Runs a step that starts a result query, and returns the objects it drew. */
  List<MapObject> drawn(Step step) throws Exception
  {
    // Remembered so that a finished thread from an earlier query is not mistaken for the one this
    // step starts.
    DisplayQueryResultsThread before = controller.model.runningQuery;
    step.run();
    // displayQueryResults clears runningQuery for a moment before it sets the new thread.
    await(() -> {
      DisplayQueryResultsThread query = controller.model.runningQuery;
      return query != null && query != before && !query.isAlive();
    });
    return controller.model.resultDisplayObjects;
  }

  void chooseCountry()
  {
    controller.panel.countryTextField.setText("Ellada");
    // postActionEvent fires the field's action listeners as pressing Enter would; the country list
    // is checked without waiting in countrySearchListsCountryOrSaysNoneFound.
    controller.panel.countryTextField.postActionEvent();
    button("Ελλάδα").doClick();
  }

  void searchCity(String name)
  {
    controller.panel.cityTextField.setText(name);
    controller.panel.cityTextField.postActionEvent();
  }

  static final String ATHINA_LABEL = " - / Athina / Kentrikos Tomeas / Attiki / GRC (1119 Order8) 80";

  /** Chooses the order8 Athina, once its button shows its label. */
  void chooseCity() throws Exception
  {
    chooseCountry();
    searchCity("Athina");
    // City results arrive after searchCity returns, so the click waits for the button to exist.
    await(() -> panelTexts().contains(ATHINA_LABEL));
    button(ATHINA_LABEL).doClick();
  }

  void searchStreet(String name)
  {
    controller.panel.streetTextField.setText(name);
    controller.panel.streetTextField.postActionEvent();
  }

  /** Chooses Odos Ermou in Athina, once its house numbers are listed. */
  void chooseStreet() throws Exception
  {
    chooseCity();
    searchStreet("Odos%");
    await(() -> panelTexts().contains("Οδός Ερμού"));
    button("Οδός Ερμού").doClick();
    // Waits for a range label because the house numbers are listed only after the street button is
    // clicked.
    await(() -> panelTexts().contains(" left 1...19 (O,N)"));
  }

  @Test
  void init2RegistersPanelAndRenderer()
  {
    assertEquals("RDF Content", viewer.pluginWindows.getTitleAt(0));
    assertSame(controller.panel, viewer.pluginWindows.getComponentAt(0));
    // The renderer is looked up by its order in the map component's workflow elements.
    assertTrue(viewer.getMapComponent().workflowElements.get(300) instanceof MapRenderer);
  }

  @Test
  void countrySearchListsCountryOrSaysNoneFound()
  {
    controller.panel.countryTextField.setText("Ellada");
    controller.panel.countryTextField.postActionEvent();
    assertTrue(panelTexts().contains("GRC Ελλάδα (GRE) Ellada (LAT)"));

    controller.panel.countryTextField.setText("Atlantis");
    controller.panel.countryTextField.postActionEvent();
    // Comparing the whole list also proves the first search added no message.
    assertEquals(List.of("No country found with name Atlantis"), viewer.messages);
  }

  @Test
  void choosingCountryShowsItAndClearsCity() throws Exception
  {
    chooseCity();
    chooseCountry();
    assertNull(controller.model.selectedCity);
    assertTrue(panelTexts().containsAll(List.of("GRC Ελλάδα (GRE) Ellada (LAT)", "2. City: ")));
    assertEquals("Ελλάδα", controller.panel.countryTextField.getText());
  }

  @Test
  void citySearchLabelsCitiesOrAsksForCountry() throws Exception
  {
    searchCity("Athina");
    assertEquals(List.of("Please select country first"), viewer.messages);

    chooseCountry();
    searchCity("Athina");
    await(() -> panelTexts().contains(ATHINA_LABEL));
    // The list still holds only the first message, so a search after choosing a country reports
    // nothing.
    assertEquals(List.of("Please select country first"), viewer.messages);
  }

  @Test
  void choosingCityDrawsItsRoadsAndZoomsToThem() throws Exception
  {
    List<MapObject> roads = drawn(this::chooseCity);
    assertEquals(3, roads.size());
    com.velvorix.RDF_Viewer.MapComponent map = viewer.getMapComponent();
    // The map rectangle must equal the roads' bounds exactly, to within 1e-9 degree.
    assertEquals(23.715, map.lonWest, 1e-9);
    assertEquals(23.735, map.lonEast, 1e-9);
    assertEquals(37.971, map.latSouth, 1e-9);
    assertEquals(37.987, map.latNorth, 1e-9);
  }

  @Test
  void streetSearchListsAndDrawsStreetsOrAsksForCity() throws Exception
  {
    chooseCountry();
    searchStreet("Odos%");
    assertEquals(List.of("Please select city first"), viewer.messages);

    chooseCity();
    List<MapObject> links = drawn(() -> searchStreet("Odos%"));
    assertTrue(panelTexts().contains("Οδός Ερμού (GRE) Odos Ermou (LAT) in 3110"));
    // Two links are drawn for the Odos streets, while the label shows the street's names and its
    // place.
    assertEquals(2, links.size());

    // Akti Miaouli's link has no admin place: only the DA zone of Athina holds it.
    drawn(() -> searchStreet("Akti%"));
    assertTrue(panelTexts().contains("Akti Miaouli (GRE) "));
  }

  @Test
  void choosingStreetListsHouseNumbers() throws Exception
  {
    chooseStreet();
    assertTrue(panelTexts().containsAll(List.of("Number 7(Side: L, Type: 1)", "Number 8(Side: R, Type: 1)",
      " left 1...19 (O,N)", " left 2...20 (E,N)", " left 21...39 (O,N)", " left 22...40 (E,N)")));
  }

  @Test
  void choosingHouseNumberDrawsPointOrRange() throws Exception
  {
    chooseStreet();
    List<MapObject> point = drawn(() -> button("Number 7(Side: L, Type: 1)").doClick());
    assertEquals(1, point.size());
    // Vertices come as lat, lon, z triples: one triple for the house number point, two for the
    // ends of its range.
    assertArrayEquals(new double[] { 37.9761, 23.7264, 0 }, point.get(0).latLonZ, 1e-9);

    List<MapObject> range = drawn(() -> button(" left 1...19 (O,N)").doClick());
    assertEquals(1, range.size());
    assertArrayEquals(new double[] { 37.976, 23.725, 0, 37.976, 23.73, 0 }, range.get(0).latLonZ, 1e-9);
  }

  static int resultPixels(com.velvorix.RDF_Viewer.MapComponent map)
  {
    // setSize is needed because drawing scales longitude and latitude by the component's width and
    // height; at zero size nothing would be visible.
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    map.setSize(200, 200);
    map.paint(image.getGraphics());
    int n = 0;
    for (int x = 0; x < 200; x++)
      for (int y = 0; y < 200; y++)
        if (image.getRGB(x, y) == new Color(230, 0, 172).getRGB()) n++;
    return n;
  }

  @Test
  void mapShowsResultsUntilShowResultsIsCleared() throws Exception
  {
    drawn(this::chooseCity);
    assertTrue(resultPixels(viewer.getMapComponent()) > 0);

    controller.panel.showResultChkBox.doClick();
    assertEquals(0, resultPixels(viewer.getMapComponent()));
  }

  @Test
  void publicCallsFindHouseNumberPosition() throws Exception
  {
    Country country = controller.searchCountry("Ellada").get(0);
    City city = controller.searchCity(country, "Athina", false).get(0);
    assertEquals("1119", city.adminOrZoneType);
    Street street = controller.searchStreet(city, "Odos%").get(0);
    controller.fillStreetWithHouseNumber(street);
    HouseNumber range = street.getHouseNumbers().stream()
      .filter(h -> h.toString().equals(" left 1...19 (O,N)")).findFirst().orElseThrow();

    // 10 lies half way from 1 to 19, so half way along link 11.
    HouseNumber found = controller.getLatLonForGivenHouseNumber(range, "10");
    // Values are in 1/100000 degree: both ends of the range lie at latitude 37.976, giving
    // 3797600, and the midpoint of 23.725 and 23.73 is 23.7275, giving 2372750.
    assertArrayEquals(new int[] { 3797600, 2372750 }, found.getLatLon());
    // A number with a letter suffix has no place along the range.
    assertNull(controller.getLatLonForGivenHouseNumber(range, "10A"));
  }

  @Test
  void shutdownKeepsShowResultsForNextStart() throws Exception
  {
    controller.panel.showResultChkBox.doClick();
    controller.shutdown();
    assertEquals("false", session.getProperty("showResults"));

    startPlugin();
    assertFalse(controller.panel.showResultChkBox.isSelected());
    chooseCity();
    // The city search still runs, since chooseCity waits for its button, but with results turned
    // off no result query thread is set.
    assertNull(controller.model.runningQuery);
  }

  @Test
  void zoneInTwoBuiltupsGetsTheirCommonOrder8AndKALabel() throws Exception
  {
    Country country = controller.searchCountry("Ellada").get(0);
    // Found once as a zone of Athina, once as a zone in Plaka and Psyrri, whose common admin is Athina.
    assertEquals(List.of(80, 80), controller.searchCity(country, "Monastiraki", false).stream()
      .map(c -> c.adminPlaceOverlappingThisZone).collect(Collectors.toList()));

    chooseCountry();
    searchCity("Monastiraki");
    // The panel label names both built-up places and the admin place they share.
    await(() -> panelTexts().contains(" KA: Plaka(3110) & Psyrri(3110) are known as belonging to Athina(1119) 500"));
  }

  @Test
  void streetSearchInCityTypeWithoutStreetQuerySaysSo() throws Exception
  {
    chooseCountry();
    // citySelected is called directly with a city found by searchCity, bypassing its button.
    controller.citySelected(controller.searchCity(controller.model.selectedCountry, "Thissio", false).get(0));
    searchStreet("%");
    // The message may come after searchStreet returns, so it is polled for.
    await(() -> viewer.messages.contains("Don't know how to search street in type 9709"));
  }
}
