/*
 * Looks up the road links in one city whose street name or transliterated name matches a given
 * pattern, and groups them into Street objects keyed by name. Either run, on its own thread
 * started through runAndFillGeocoderGUI, or getStreetList, on the caller's thread, first calls
 * getStreetsViaCityAdmin, which picks a query by the city's admin or zone type. It falls back to
 * getStreetsViaDAZone when that first query finds nothing. Both lookups add to the shared streets
 * map and allLinkIds list, so results build up across calls on the same instance. run then hands
 * the map to the model and panel and can show every matched link in the main window, while
 * getStreetList just returns the map's values.
 */
package com.velvorix.RDFViewerGeocoder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateStreetSelection extends Thread {

	private Controller controller;
	private City city;
	private String streetName;
	/**
	 * One Street per distinct primary street name; the first row for a name sets its language,
	 * transliteration and road name id, and later rows only add links.
	 */
	private Map<String, Street> streets;
	/**
	 * Every matched link id in row order across all lookups, used only to build the id list for
	 * the main-window query.
	 */
	private List<Integer> allLinkIds;

	public CreateStreetSelection(Controller controller, City city, String streetName) {
		this.controller = controller;
		this.city = city;
		this.streetName = streetName;
		streets = new HashMap<String, Street>();
		allLinkIds = new ArrayList<Integer>();
		setName("Geocoder lookup streets in " + city.getOneName() + " named " + streetName);
	}

	/**
	 * Starts a thread that lookups streets.
	 * Then fill streets into the GeocoderGUI
	 */
	public void runAndFillGeocoderGUI() {
		// Returns at once; the lookup and all GUI updates happen in run on the new thread.
		start();
	}
	
	/**
	 * Actually reads the streets from the DB and fills into GUI.
	 */
	public void run() {
		try {
			// Lookup streets
			int nResults = getStreetsViaCityAdmin();
			// -1 means the city's type matches none of the handled codes, so no query has run and
			// the DA zone fallback is not tried either.
			if (nResults == -1) {
				controller.mainComponent.showErrorMessageBox("Don't know how to search street in type " + city.adminOrZoneType, null);
				return;
			}
			// The DA zone query is only a fallback for when the type-specific query returned no
			// rows.
			if (nResults == 0) {
				nResults = getStreetsViaDAZone();
			}
			if (nResults == 0) {
				controller.mainComponent.showErrorMessageBox("No street found with name " + streetName, null);
				return;
			}
			
			// Load streets into GUI
			Model model = controller.model;
			// Clearing the single selection makes the panel list all matched streets from the map.
			model.selectedStreet = null; // Don't only display one street
			model.selectedStreets = streets;
			controller.panel.setSelectionPanelStreet(streetName, streets);
			
			// Show in main window
			if (model.showResults) {
				// Create links string  
				StringBuffer linkIDs = new StringBuffer();
				// Joins the ids with commas and no separator before the first, so ids 5, 7, 9 give
				// "5,7,9"; the list is not empty here because every counted row appended an id.
				for (int i=0; i<allLinkIds.size(); i++) {
					linkIDs.append((i==0?"":",") + allLinkIds.get(i));
				}
				// The ids are inlined rather than bound, so the statement grows with the number of
				// matched links.
				model.displayQueryResults("select link_id from RDF_ROAD_LINK where link_id in (" + linkIDs.toString() + ")");
			}
			// Enable "set street" button
			controller.panel.setInputFieldPanel();
		}
		catch (Exception e) {
			// Any failure from the lookups or the GUI updates is reported in a message box instead
			// of leaving the thread.
			controller.showMessageBox("Error looking up streets with name " + streetName, e);
		}
	}
	
	/**
	 * Gets back a list of streets with the same name.
	 */
	public List<Street> getStreetList() {
		// Stays null when the type is unsupported, when a lookup throws before a positive count is
		// returned, or when nothing matches, so callers get null rather than an empty list.
		List<Street> listStreet = null;
		int nResults = 0;
		try {
			// Lookup streets
			nResults = getStreetsViaCityAdmin();
			if (nResults == -1) {
				controller.logger.error("Don't know how to search street in type " + city.adminOrZoneType);
				return listStreet;
			}
			if (nResults == 0) {
				nResults = getStreetsViaDAZone();
			}	
		}
		catch (Exception e) {
			// Errors are only logged; nResults keeps its last assigned value, so a failure in the
			// first lookup leaves it at 0 and the method returns null.
			controller.logger.error("Error looking up streets with name " + streetName, e);
		}		
		if (nResults > 0) {
			listStreet = new ArrayList<Street>();
			// The list follows HashMap iteration order, not query order.
			Set<String> keySet = streets.keySet();
			for (String strStreet : keySet) {
				listStreet.add(streets.get(strStreet));
			}
		}
		return listStreet;
	}
	
	/**
	 * Get streets through City (admin place / zone)
	 * @return number of links found, or -1 if the admin/zone type is not supported
	 */
	private int getStreetsViaCityAdmin() throws Exception {
		int nResults = 0;
		com.velvorix.rdf_psf_lite.Map map = controller.model.map;
				
		// Each branch binds the city id to parameter 1 and the same pattern to both name columns;
		// LIKE gets the pattern unchanged, so it matches exactly unless the caller includes % or _
		// wildcards.
		if (city.adminOrZoneType.equals("3110")) {
			// Matches links whose left or right admin place is the city itself; the left join
			// keeps names without a transliteration, which then give null for columns 4 and 5.
			String sql = "select distinct rl.link_id, rn.street_name, rn.language_code, rnt.street_name, " +
					"rnt.transliteration_type, rn.road_name_id " +
					"from rdf_road_link rl, rdf_link l, rdf_road_name rn left join rdf_road_name_trans rnt " +
					"on (rn.road_name_id = rnt.road_name_id) " +
					"where rl.link_id = l.link_id and rl.road_name_id = rn.road_name_id " +
					"  and ? in (l.left_admin_place_id, l.right_admin_place_id) " +
					"and (rn.street_name like ? or rnt.street_name like ?)";		
			try (PreparedStatement pstmt = map.prepareForAnyDB(sql)) {
				pstmt.setInt(1, city.adminPlaceOrZoneId);
				pstmt.setString(2, streetName);
				pstmt.setString(3, streetName);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						int linkId = rs.getInt(1);
						String name = rs.getString(2);
						String lanCode = rs.getString(3);
						String nameTrans = rs.getString(4);
						String transType = rs.getString(5);
						int roadNameId = rs.getInt(6);
						// Rows for a name already seen reuse its Street, so rows A/link1 and
						// A/link2 give one Street A with both links; each row also adds one to the
						// count, so a link returned in several rows, for example with two
						// transliterations, is counted and listed once per row.
						Street s = streets.get(name);
						if (s == null) {
							s = new Street(city, name, lanCode, nameTrans, transType, roadNameId, "3110");
						}
						s.addLink(linkId);
						streets.put(name, s);
						allLinkIds.add(linkId);
						nResults++;
					}
				}
			}
		}
		else if (city.adminOrZoneType.equals("1119")) {
			// Goes through the admin hierarchy, so any link whose side place is at admin order 8
			// or 9 under the given order-8 id matches, including places below the city.
			String sql = "select distinct rl.link_id, rn.street_name, rn.language_code, rnt.street_name, " +
					"rnt.transliteration_type, rn.road_name_id, ah.admin_order " +
					"from rdf_road_link rl, rdf_link l, rdf_admin_hierarchy ah, " +
					"     rdf_road_name rn left join rdf_road_name_trans rnt " +
					"on (rn.road_name_id = rnt.road_name_id) " +
					"where rl.link_id = l.link_id and rl.road_name_id = rn.road_name_id " +
					"  and ah.admin_place_id in (l.left_admin_place_id,l.right_admin_place_id) and ah.admin_order in (8,9) " +
					"  and ah.order8_id = ? and (rn.street_name like ? or rnt.street_name like ?)";		
			try (PreparedStatement pstmt = map.prepareForAnyDB(sql)) {
				pstmt.setInt(1, city.adminPlaceOrZoneId);
				pstmt.setString(2, streetName);
				pstmt.setString(3, streetName);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						int linkId = rs.getInt(1);
						String name = rs.getString(2);
						String lanCode = rs.getString(3);
						String nameTrans = rs.getString(4);
						String transType = rs.getString(5);
						int roadNameId = rs.getInt(6);
						// The row's admin order picks the type stored on the Street: order 8 gives
						// "1119" and order 9 gives "3110", the only two orders the query returns.
						String parentPlaceOrZoneType = rs.getInt(7) == 8 ? "1119" : "3110";
						Street s = streets.get(name);
						if (s == null) {
							s = new Street(city, name, lanCode, nameTrans, transType, roadNameId, parentPlaceOrZoneType);
						}
						s.addLink(linkId);
						streets.put(name, s);
						allLinkIds.add(linkId);
						nResults++;
					}
				}
			}
		}
		else if (city.adminOrZoneType.equals("KA") || 
				city.adminOrZoneType.equals("KD") || 
				city.adminOrZoneType.equals("GC") ||
				city.adminOrZoneType.equals("NB") ||
				city.adminOrZoneType.equals("PA")) {
			// These zone types match on the zone id through the link-zone table, and the Street
			// keeps the city's own type.
			String sql = "select distinct rl.link_id, rn.street_name, rn.language_code, rnt.street_name, " +
					"rnt.transliteration_type, rn.road_name_id " +
					"from rdf_road_link rl, rdf_link_zone lz, rdf_road_name rn left join rdf_road_name_trans rnt " +
					"on (rn.road_name_id = rnt.road_name_id) " +
					"where rl.link_id = lz.link_id and rl.road_name_id = rn.road_name_id " +
					"  and lz.zone_id = ? " +
					"and (rn.street_name like ? or rnt.street_name like ?)";		
			try (PreparedStatement pstmt = map.prepareForAnyDB(sql)) {
				pstmt.setInt(1, city.adminPlaceOrZoneId);
				pstmt.setString(2, streetName);
				pstmt.setString(3, streetName);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						int linkId = rs.getInt(1);
						String name = rs.getString(2);
						String lanCode = rs.getString(3);
						String nameTrans = rs.getString(4);
						String transType = rs.getString(5);
						int roadNameId = rs.getInt(6);
						Street s = streets.get(name);
						if (s == null) {
							s = new Street(city, name, lanCode, nameTrans, transType, roadNameId, city.adminOrZoneType);
						}
						s.addLink(linkId);
						streets.put(name, s);
						allLinkIds.add(linkId);
						nResults++;
					}
				}
			}
		}
		else if (city.adminOrZoneType.equals("9998") ||
				city.adminOrZoneType.equals("4444")) {
			// Like the "1119" branch, but the id may equal either the order-8 id or the builtup id
			// of the hierarchy row.
			String sql = "select distinct rl.link_id, rn.street_name, rn.language_code, rnt.street_name, " +
					"rnt.transliteration_type, rn.road_name_id, ah.admin_order " +
					"from rdf_road_link rl, rdf_link l, rdf_admin_hierarchy ah, " +
					"     rdf_road_name rn left join rdf_road_name_trans rnt " +
					"on (rn.road_name_id = rnt.road_name_id) " +
					"where rl.link_id = l.link_id and rl.road_name_id = rn.road_name_id " +
					"  and ah.admin_place_id in (l.left_admin_place_id,l.right_admin_place_id) and ah.admin_order in (8,9) " +
					"  and ? in (ah.order8_id, ah.builtup_id) " +
					"and (rn.street_name like ? or rnt.street_name like ?)";		
			try (PreparedStatement pstmt = map.prepareForAnyDB(sql)) {
				pstmt.setInt(1, city.adminPlaceOrZoneId);
				pstmt.setString(2, streetName);
				pstmt.setString(3, streetName);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						int linkId = rs.getInt(1);
						String name = rs.getString(2);
						String lanCode = rs.getString(3);
						String nameTrans = rs.getString(4);
						String transType = rs.getString(5);
						int roadNameId = rs.getInt(6);
						String parentPlaceOrZoneType = rs.getInt(7) == 8 ? "1119" : "3110";
						Street s = streets.get(name);
						if (s == null) {
							s = new Street(city, name, lanCode, nameTrans, transType, roadNameId, parentPlaceOrZoneType);
						}
						s.addLink(linkId);
						streets.put(name, s);
						allLinkIds.add(linkId);
						nResults++;
					}
				}
			}
		}
		else
			nResults = -1;
		// Either the row count of the one branch that ran, or -1 when the type matched no branch.
		return nResults;
	}

	/**
	 * Get street through DA zone
	 * @return number of links found
	 */
	private int getStreetsViaDAZone() throws Exception {
		int nResults = 0;
		com.velvorix.rdf_psf_lite.Map map = controller.model.map;

		// Finds links in zones of type 'DA' whose admin place is the city's id; each Street
		// records the city's own type whatever zone it came from.
		String sql = "select distinct rl.link_id, rn.street_name, rn.language_code, rnt.street_name, " +
				"rnt.transliteration_type, rn.road_name_id " +
				"from rdf_zone z, rdf_link_zone lz, rdf_road_link rl, rdf_road_name rn left join rdf_road_name_trans rnt " +
				"on (rn.road_name_id = rnt.road_name_id) " +
				"where z.admin_place_id = ? and z.zone_id = lz.zone_id and lz.link_id = rl.link_id " +
				"  and rl.road_name_id = rn.road_name_id and (rn.street_name like ? or rnt.street_name like ?) and z.zone_type = 'DA'";
		try (PreparedStatement pstmt = map.prepareForAnyDB(sql)) {
			pstmt.setInt(1, city.adminPlaceOrZoneId);
			pstmt.setString(2, streetName);
			pstmt.setString(3, streetName);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					int linkId = rs.getInt(1);
					String name = rs.getString(2);
					String lanCode = rs.getString(3);
					String nameTrans = rs.getString(4);
					String transType = rs.getString(5);
					int roadNameId = rs.getInt(6);
					Street s = streets.get(name);
					if (s == null) {
						s = new Street(city, name, lanCode, nameTrans, transType, roadNameId, city.adminOrZoneType);
					}
					s.addLink(linkId);
					streets.put(name, s);
					allLinkIds.add(linkId);
					nResults++;
				}
			}
		}
		return nResults;
	}
	
}
