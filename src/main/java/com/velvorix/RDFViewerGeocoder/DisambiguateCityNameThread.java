/*
 * Builds a readable label for a city whose name is ambiguous and writes it onto the city's button,
 * with the database lookups running on a thread the constructor starts. For admin types and most
 * zone types it collects the names of the hierarchy levels the place belongs to, and for "KA"
 * zones it names the zone's admin place and the places the zone belongs to. When it finishes,
 * whether or not it succeeded, it lowers the model's running count and starts a thread for the
 * next waiting city. The count and queue, guarded by the queue's lock, limit how many of these
 * threads run at once.
 */
package com.velvorix.RDFViewerGeocoder;

import com.velvorix.rdf_psf_lite.Map;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DisambiguateCityNameThread extends Thread {

	private Model model;
	private City city; 
	
	/**
	 * Constructor, starts the thread
	 * @param model Geocoder model
	 * @param city City to disambiguate and to write back results
	 */
	public DisambiguateCityNameThread(Model model, City city) {
		this.model = model;
		this.city = city;
		setName("Geocoder disambiguate city " + city.adminOrZoneType + " " + city.getOneName());
		// The thread begins as soon as it is created; the finally block below raises the running
		// count only after creating the next thread.
		start();
	}
	
	/**
	 * Starts the SQL select(s) and constructs name.
	 * Then writes into button
	 */
	public void run() {
		try {
			// Do lookups
			Map map = model.map;
			String admHier = null;
			
			// Extra lookups
			if (city.adminOrZoneType.equals("3110") ||
					city.adminOrZoneType.equals("1119") || 
					city.adminOrZoneType.equals("9998") ||
					city.adminOrZoneType.equals("9709") ||
					city.adminOrZoneType.equals("4444") ||
					city.adminOrZoneType.equals("KD") ||
					city.adminOrZoneType.equals("GC") || 
					city.adminOrZoneType.equals("NB") || 
					city.adminOrZoneType.equals("PA")) {
				int adminPlaceId = city.adminPlaceOrZoneId;
				if (city.adminOrZoneType.equals("KD") ||
						city.adminOrZoneType.equals("GC") || 
						city.adminOrZoneType.equals("NB") || 
						city.adminOrZoneType.equals("PA")) {
					// For these zone types the hierarchy is read from the admin place overlapping
					// the zone, not from the zone id.
					adminPlaceId = city.adminPlaceOverlappingThisZone;
				}
				
				String stmt = "";
				// Builds one union-all branch per level, tagged with the level number: 1, 2 and 8
				// join on ORDERn_ID and 9 joins on BUILTUP_ID; the int place id is inlined into
				// the SQL.
				for (int h : new int[] {1,2,8,9}) {
					String attr = h == 9 ? "BUILTUP" : "ORDER" + h;
					if (!stmt.isEmpty()) { stmt += " union all "; }
					stmt +=
							"select " + h + " as o, fn.name, fnt.name as trans " +
							"from RDF_ADMIN_HIERARCHY h, RDF_FEATURE_NAMES fns, RDF_FEATURE_NAME fn " + 
							"left outer join RDF_FEATURE_NAME_TRANS fnt on (fn.name_id = fnt.name_id) " + 
							"where h.admin_place_id = " + adminPlaceId + " and h." + attr + "_ID  = fns.feature_id " +
							"  and fns.is_exonym='N' and fns.name_type='B' and fns.owner='A' and fns.name_id = fn.name_id";
				}
						
				PreparedStatement pstmt = map.prepareForAnyDB(stmt);
				// Indexed by level number, so size 10 covers tags up to 9; a later row for the
				// same level overwrites an earlier one.
				String[] hierarchyNames = new String[10];
				try {
					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						int h = rs.getInt(1);
						hierarchyNames[h] = rs.getString(2);
						// A transliteration is added in parentheses, so name "X" with trans "Y"
						// becomes "X (Y)".
						if (rs.getString(3) != null)
							hierarchyNames[h] += (" (" + rs.getString(3) + ")");
					}
					rs.close();
				} finally {
					// Closing the statement also closes its result set when reading it failed.
					pstmt.close();
				}
				
				String typeExplain = "";
				if (city.adminOrZoneType.equals("KD")) typeExplain = " #" + city.adminPlaceOrZoneId;
				else if (city.adminOrZoneType.equals("1119")) typeExplain = " Order8";
				else if (city.adminOrZoneType.equals("3110")) typeExplain = " Builtup";
				else if (city.adminOrZoneType.equals("4444")) typeExplain = " CityPOI";
				else if (city.adminOrZoneType.equals("9709")) typeExplain = " Neighbourhood";
				else if (city.adminOrZoneType.equals("9998")) typeExplain = " Hamlet";

				// Lists levels 9, 8, 2 and 1, then the country, with "-" for a missing level; if
				// only levels 8 and 1 were found, the text reads "- / B / - / D / CC (type
				// explain)".
				admHier = 
						(hierarchyNames[9] == null ? "-" : hierarchyNames[9]) + " / " +
						(hierarchyNames[8] == null ? "-" : hierarchyNames[8]) + " / " +
						(hierarchyNames[2] == null ? "-" : hierarchyNames[2]) + " / " +
						(hierarchyNames[1] == null ? "-" : hierarchyNames[1]) + " / " +
						city.country.isoCountryCode +
						" (" + city.adminOrZoneType + typeExplain + ")";
				
			} else if (city.adminOrZoneType.equals("KA")) {
				// Look up the zone's own admin place and the places it is known to belong to
				PreparedStatement pstmt = map.prepareForAnyDB("select 1 as o, name, admin_type from RDF_ZONE z, RDF_FEATURE_NAMES fns, RDF_FEATURE_NAME fn, " +
						"RDF_ADMIN_PLACE a where z.zone_id = " + city.adminPlaceOrZoneId + " and z.admin_place_id = fns.feature_id and z.admin_place_id = a.admin_place_id " +
						"  and fns.is_exonym='N' and fns.name_type='B' and fns.owner='A' and fns.name_id = fn.name_id " +
						"union all " +
						"select 2 as o, name, admin_type " +
						"from RDF_PLACE_ZONE pz, RDF_FEATURE_NAMES fns, RDF_FEATURE_NAME fn, RDF_ADMIN_PLACE a " +
						"where pz.zone_id = " + city.adminPlaceOrZoneId + " and pz.admin_place_id = fns.feature_id and pz.admin_place_id = a.admin_place_id " +
						"  and fns.is_exonym='N' and fns.name_type='B' and fns.owner='A' and fns.name_id = fn.name_id");
				// Tag 1 rows give the zone's own admin place, and tag 2 rows give the places
				// linked through RDF_PLACE_ZONE; several tag 2 rows are joined with " & " and
				// switch the verb to "are".
				String knownAsName = null, officialName = null;
				boolean multiple = false;
				try {
					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						if (rs.getInt(1) == 1) knownAsName = rs.getString(2) + "(" + rs.getString(3) + ")";
						else {
							if (officialName == null) {
								officialName = rs.getString(2) + "(" + rs.getString(3) + ")";
							} else {
								officialName += " & " + rs.getString(2) + "(" + rs.getString(3) + ")";
								multiple = true;
							}
						}
					}
					rs.close();
				} finally {
					pstmt.close();
				}

				admHier = "KA: " + officialName + " " + (multiple ? "are" : "is") + " known as belonging to " + knownAsName;
			} else {
				throw new Exception("Cannot disambiguate city " + city.adminOrZoneType + " " + city.getOneName() + ": Unknown admin type");
			}
			
			// Wait until city button is initialized
			for (int i=0; i<5 && city.button == null ; i++) try { Thread.sleep(1000); } catch (InterruptedException e) {};
			// Set text
			city.button.setText(" " + admHier + " " + city.adminPlaceOrZoneId);
			city.button.setToolTipText(city.toString());
		} catch (Exception e) {
			model.controller.showMessageBox("Error disambiguating city " + city.adminOrZoneType + " " + city.getOneName(), e);
		} finally {
			// Thread ready
			synchronized (model.citiesWaitingForDisambiguate) {
				// Under the waiting list's lock, slot 0 of the shared array drops for this thread
				// and rises again if a queued city is started, so the running count stays the same
				// while work remains.
				model.citiesBeingDisambiguated[0]--;
				// Start next, if necessary
				if (!model.citiesWaitingForDisambiguate.isEmpty()) {
					// Removing from the head handles waiting cities in the order they were queued.
					new DisambiguateCityNameThread(model, model.citiesWaitingForDisambiguate.remove(0));
					model.citiesBeingDisambiguated[0]++;
				}
			}
		}
	}
}
