/*
 * Holds the geocoder's search state and runs the database lookups that turn a country, city,
 * street and house number into map positions. searchCountry and searchCity send LIKE queries
 * through map.prepareForAnyDB and build Country and City objects, and searchCity merges five
 * separate queries into one list. Street and house-number lookups are handed to
 * CreateStreetSelection and CreateHousenumberSelection, and getLatLonForGivenHouseNumber places a
 * number on a link. City name disambiguation threads are limited by a counter and a waiting list
 * that share one lock. The public selected* fields and showResults hold UI state, and showResults
 * is read from and written back to the session Properties.
 */
package com.velvorix.RDFViewerGeocoder;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;
import com.velvorix.rdf_psf_lite.util.CoordinateUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class Model {

	/**
	 * Upper limit on DisambiguateCityNameThread objects that searchCity creates while the counter
	 * is below it; any further cities go into citiesWaitingForDisambiguate instead.
	 */
	public static final int MAX_THREADS_DISAMBIGUATE_CITY_NAMES = 30;
	Controller controller;
	Map map;
	public boolean showResults = true;
	public Country selectedCountry;
	public City selectedCity;
	public java.util.Map<String, Street> selectedStreets;
	public Street selectedStreet;
	public List<MapObject> resultDisplayObjects;
	/**
	 * At most one display query is tracked; displayQueryResults cancels this one before replacing
	 * it.
	 */
	DisplayQueryResultsThread runningQuery;
	List<City> citiesWaitingForDisambiguate;
	/**
	 * A single-element array used as a mutable counter; searchCity reads and increments slot 0
	 * only while holding the lock of citiesWaitingForDisambiguate.
	 */
	int citiesBeingDisambiguated[];
	Properties userSessionState;
	
	public Model(Controller controller, Properties userSessionState, Map map) throws Exception {
		this.controller = controller;
		this.map = map;
		this.userSessionState = userSessionState;
		// Defaults to true when the key is absent; any stored value other than "true" (case
		// ignored) gives false.
		showResults = Boolean.parseBoolean(userSessionState.getProperty("showResults", "true"));

		citiesWaitingForDisambiguate = new ArrayList<City>();
		citiesBeingDisambiguated = new int[] { 0 };
	}

	/**
	 * Only updates the Properties object passed to the constructor; writing it to storage is left
	 * to whoever owns it.
	 */
	public void saveSessionState() {
		userSessionState.setProperty("showResults", Boolean.toString(showResults));
	}

	/**
	 * The name goes to LIKE unchanged, so the caller supplies any % wildcards; admin_order 0
	 * restricts matches to country-level places. Each row becomes its own Country, so a country
	 * matched through several names or transliterations appears several times. With no match an
	 * error box is shown and an empty list, not null, is returned.
	 */
	public List<Country> searchCountry(String countryName) throws SQLException {
		String query = "select distinct ah.admin_place_id, ah.iso_country_code, fn.name,        fn.language_code, fnt.name, fnt.transliteration_type" 
				+ " from rdf_admin_hierarchy ah, rdf_feature_names fns, " 
				+ "     rdf_feature_name fn left join rdf_feature_name_trans fnt on (fn.name_id = fnt.name_id)"
				+ " where ah.admin_place_id = fns.feature_id" 
				+ " and fns.name_id = fn.name_id  "
				+ " and ah.admin_order = 0"
				+ " and fns.owner = 'A'"
				+ " and (fn.name like ?"
				+ " or fnt.name like ?)";
		
		PreparedStatement pstmt = map.prepareForAnyDB(query);

		int nResults = 0;
		List<Country> countries = new ArrayList<Country>();
		// The same value fills both placeholders so a place matches on either its native name or a
		// transliteration.
		pstmt.setString(1, countryName);
		pstmt.setString(2, countryName);
		ResultSet rs = pstmt.executeQuery();

		while (rs.next()) {
			int adminPlaceId = rs.getInt(1);
			String isoCountryCode = rs.getString(2);
			String name = rs.getString(3);
			String lanCode = rs.getString(4);
			String nameTrans = rs.getString(5);
			String transType = rs.getString(6);
			countries.add(new Country(adminPlaceId, isoCountryCode, name, lanCode, nameTrans, transType));
			controller.logger.info(isoCountryCode + " " + name + " (" + lanCode + ")" + (nameTrans == null ? " " : " " + nameTrans + " (" + transType + ")"));
			nResults++;
		}
		rs.close();
		pstmt.close();
		
		if (nResults == 0) {
			controller.mainComponent.showErrorMessageBox("No country found with name " + countryName, null);
		}

		return countries;
	}


	public List<City> searchCity(Country country, String cityName) throws SQLException {
		return searchCity(country, cityName, true);
	}
	
	/**
	 * Collects candidates from five queries in turn (admin places, zones named by their admin
	 * place, zones by their own name, zones linked through rdf_place_zone, city POIs); nResults
	 * counts entries from all of them, and the error box appears only if every query came back
	 * empty.
	 */
	public List<City> searchCity(Country country, String cityName, boolean bDisambiguateCityName) throws SQLException {
		int nResults = 0;
		List<City> cities = new ArrayList<City>();
		
		String query = "select distinct a.admin_place_id, a.admin_type, fn.name, " 
				+ "       fn.language_code, fnt.name, fnt.transliteration_type" 
				+ " from rdf_admin_hierarchy ah, rdf_admin_place a, rdf_feature_names fns, " 
				+ "     rdf_feature_name fn left join rdf_feature_name_trans fnt on (fn.name_id = fnt.name_id)"
				+ " where ah.admin_place_id = a.admin_place_id and a.admin_place_id = fns.feature_id  "
				+ " and fns.name_id = fn.name_id and a.admin_type in (1119,3110)  " 
				+ " and fns.owner = 'A' and (fn.name like ?"
				+ " or fnt.name like ?) and ah.iso_country_code = ? order by a.admin_place_id, a.admin_type, fn.name, fn.language_code, fnt.name, fnt.transliteration_type";
		PreparedStatement pstmt = map.prepareForAnyDB(query);
		pstmt.setString(1, cityName);
		pstmt.setString(2, cityName);
		pstmt.setString(3, country.isoCountryCode);
		ResultSet rs = pstmt.executeQuery();

		// Grouping relies on the ORDER BY: consecutive rows with one admin_place_id share a City.
		// For example rows for place 5 named A and B, then place 7 named C, give two cities, {A,
		// B} and {C}.
		City currentCity = null;
		while (rs.next()) {
			int adminPlaceId = rs.getInt(1);
			String adminType = rs.getString(2);
			String name = rs.getString(3);
			String languageCode = rs.getString(4);
			String nameTrans = rs.getString(5);
			String transliterationType = rs.getString(6);

			if (currentCity == null || currentCity.adminPlaceOrZoneId != adminPlaceId) {
				// -1 marks a city that has no overlapping admin place.
				currentCity = new City(country, adminPlaceId, adminType, new HashSet<String>(), -1);
				cities.add(currentCity);
				controller.logger.info(currentCity.toString());
				nResults++;
			}

			currentCity.nameOrTransName.add(name);
			if (nameTrans != null) {
				currentCity.nameOrTransName.add(nameTrans);
			}
		}
		rs.close();
		pstmt.close();

		// Second source: zones whose names are owned by their admin place ('A'), labelled with the
		// admin's official non-exonym name; every row makes a new City with no merging.
		query = "select distinct z.zone_id, z.zone_type, fno.name, "
				+ "       fn.language_code, fnt.name, fnt.transliteration_type, ah.admin_place_id"
				+ " from rdf_admin_hierarchy ah, rdf_zone z, rdf_place_zone pz, " 
				+ "     rdf_feature_names fnso, rdf_feature_name fno, rdf_feature_names fns, "
				+ "     rdf_feature_name fn left join rdf_feature_name_trans fnt on (fn.name_id = fnt.name_id)"
				+ " where ah.admin_place_id = z.admin_place_id and z.admin_place_id = fns.feature_id  "
				+ " and fns.name_id = fn.name_id and z.zone_id = pz.zone_id  " 
				+ " and pz.admin_place_id = fnso.feature_id and fnso.name_id = fno.name_id  " 
				+ " and fnso.owner = 'A' and fns.owner = 'A' and fnso.is_exonym = 'N'  " 
				+ " and (fn.name like ?" 
				+ " or fnt.name like ?) and ah.iso_country_code = ?";

		pstmt = map.prepareForAnyDB(query);
		pstmt.setString(1, cityName);
		pstmt.setString(2, cityName);
		pstmt.setString(3, country.isoCountryCode);
		rs = pstmt.executeQuery();

		while (rs.next()) {
			int zoneId = rs.getInt(1);
			String zoneType = rs.getString(2);
			String officialName = rs.getString(3);
			String languageCode = rs.getString(4);
			String nameTrans = rs.getString(5);
			String transliterationType = rs.getString(6);
			int overlappingAdminPlace = rs.getInt(7);

			Set<String> names = new HashSet<String>();
			// The label uses the search string as typed, including any wildcards it contains.
			names.add(cityName + " (Admin:" + officialName + ")");
			if (nameTrans != null) {
				names.add(nameTrans);
			}

			City c = new City(country, zoneId, zoneType, names, overlappingAdminPlace);
			cities.add(c);
			controller.logger.info(c.toString());
			nResults++;
		}
		rs.close();
		pstmt.close();

		// Third source: zones with their own names (owner 'Z'), tied to an admin place through
		// z.admin_place_id.
		query = "select distinct z.zone_id, z.zone_type, fn.name, "
				+ "       fn.language_code, fnt.name, fnt.transliteration_type, ah.admin_place_id"
				+ " from rdf_admin_hierarchy ah, rdf_zone z, "
				+ "rdf_feature_names fns, "
				+ "     rdf_feature_name fn left join rdf_feature_name_trans fnt on (fn.name_id = fnt.name_id)"
				+ " where ah.admin_place_id = z.admin_place_id  " 
				+ " and z.zone_id = fns.feature_id and fns.name_id = fn.name_id  " 
				+ " and fns.owner = 'Z' and (fn.name like ?"
				+ " or fnt.name like ?) and ah.iso_country_code = ?";

		pstmt = map.prepareForAnyDB(query);
		pstmt.setString(1, cityName);
		pstmt.setString(2, cityName);
		pstmt.setString(3, country.isoCountryCode);
		rs = pstmt.executeQuery();

		// A zone comes back once per matching name, so its names are merged by zone id.
		java.util.Map<Integer, City> zonesFound = new HashMap<Integer, City>();
		while (rs.next()) {
			int zoneId = rs.getInt(1);
			String zoneType = rs.getString(2);
			String name = rs.getString(3);
			String languageCode = rs.getString(4);
			String nameTrans = rs.getString(5);
			String transliterationType = rs.getString(6);
			int overlappingAdminPlace = rs.getInt(7);

			City c = zonesFound.get(zoneId);
			if (c == null) {
				c = new City(country, zoneId, zoneType, new HashSet<String>(), overlappingAdminPlace);
				zonesFound.put(zoneId, c);
				cities.add(c);
				nResults++;
			}
			c.nameOrTransName.add(name);
			if (nameTrans != null) {
				c.nameOrTransName.add(nameTrans);
			}
			controller.logger.info(c.toString());
		}
		rs.close();
		pstmt.close();

		// Fourth source: the same kind of named zones reached through rdf_place_zone, each row
		// carrying one overlapping admin hierarchy to be reduced below.
		java.util.Map<Integer, List<int[]>> overlappingAdminHierarchies = new HashMap<Integer, List<int[]>>();
		java.util.Map<Integer, City> citiesToAdd = new HashMap<Integer, City>();

		query = "select distinct z.zone_id, z.zone_type, fn.name, "
				+ "       fn.language_code, fnt.name, fnt.transliteration_type, ah.admin_place_id, "
				+ "       ah.builtup_id as bu, ah.order8_id as o8, ah.order2_id as o2, ah.order1_id as o1"
				+ " from rdf_admin_hierarchy ah, rdf_place_zone pz, rdf_zone z,"
				+ " rdf_feature_names fns, "
				+ "     rdf_feature_name fn left join rdf_feature_name_trans fnt on (fn.name_id = fnt.name_id)"
				+ " where ah.admin_place_id = pz.admin_place_id and pz.zone_id = z.zone_id  " 
				+ " and z.zone_id = fns.feature_id and fns.name_id = fn.name_id  " 
				+ " and fns.owner = 'Z' and (fn.name like ?"
				+ " or fnt.name like ?) and ah.iso_country_code = ?";
		pstmt = map.prepareForAnyDB(query);
		pstmt.setString(1, cityName);
		pstmt.setString(2, cityName);
		pstmt.setString(3, country.isoCountryCode);
		rs = pstmt.executeQuery();

		while (rs.next()) {
			int zoneId = rs.getInt(1);
			String zoneType = rs.getString(2);
			String name = rs.getString(3);
			String languageCode = rs.getString(4);
			String nameTrans = rs.getString(5);
			String transliterationType = rs.getString(6);
			int adminPlaceId = rs.getInt(7);
			// Levels run from builtup (index 0) to order1 (index 3); getInt returns 0 for SQL
			// NULL, so 0 means the level is absent.
			int overlappingAdminHierarchy[] = new int[] { rs.getInt(8), rs.getInt(9), rs.getInt(10), rs.getInt(11) };

			// Names and hierarchies are merged per zone id here, separately from the zonesFound
			// map of the third query.
			City c = citiesToAdd.get(zoneId);
			if (c == null) {
				c = new City(country, zoneId, zoneType, new HashSet<String>(), -1);
			}
			c.nameOrTransName.add(name);
			if (nameTrans != null) {
				c.nameOrTransName.add(nameTrans);
			}
			citiesToAdd.put(zoneId, c);

			List<int[]> zoneAdminHierarchies = overlappingAdminHierarchies.get(zoneId);
			if (zoneAdminHierarchies == null) {
				zoneAdminHierarchies = new ArrayList<int[]>();
			}
			zoneAdminHierarchies.add(overlappingAdminHierarchy);
			overlappingAdminHierarchies.put(zoneId, zoneAdminHierarchies);
		}
		rs.close();
		pstmt.close();

		// Per level, keep the admin shared by all overlapping hierarchies (-1 if they differ),
		// then take the lowest level that has a common admin
		for (Integer zone : overlappingAdminHierarchies.keySet()) {
			// For example hierarchies {10,80,20,1} and {0,81,20,1} give {10,-1,20,1}: the 0
			// builtup is skipped and 80 against 81 becomes -1, so the first positive level picks
			// 10. If no level stays positive, commonAdmin remains 0.
			int commonAdmins[] = new int[] { 0, 0, 0, 0 };
			for (int admins[] : overlappingAdminHierarchies.get(zone)) {
				for (int l = 0; l < 4; l++) {
					if (admins[l] == 0) {
						continue;
					}
					// Once a level is -1 it stays -1, since a positive id never equals it and the
					// slot is no longer 0.
					if (admins[l] != commonAdmins[l]) {
						commonAdmins[l] = commonAdmins[l] == 0 ? admins[l] : -1;
					}
				}
			}
			int commonAdmin = 0;
			for (int l = 0; commonAdmin == 0 && l < 4; l++) {
				if (commonAdmins[l] > 0) {
					commonAdmin = commonAdmins[l];
				}
			}
			City c = citiesToAdd.get(zone);
			c.adminPlaceOverlappingThisZone = commonAdmin;
			cities.add(c);
			nResults++;
			controller.logger.info(c.toString());
		}
		
		// Fifth source: city POIs of three categories, keyed by builtup id or else order8 id, with
		// the category id stored as the city's type. This query has no ORDER BY, so only
		// consecutive rows with the same admin id are merged into one City.
		query = "select distinct case when builtup_id is null then order8_id else builtup_id end as admin_id, "
				+ "       p.cat_id, fn.name, " 
				+ "       fn.language_code, fnt.name, fnt.transliteration_type" 
				+ " from rdf_city_poi p, rdf_city_poi_names fns, " 
				+ "     rdf_city_poi_name fn left join rdf_city_poi_name_trans fnt on (fn.name_id = fnt.name_id)"
				+ " where p.poi_id = fns.poi_id and fns.name_id = fn.name_id  "
				+ " and p.cat_id in (9998,9709,4444) and (fn.name like ?"
				+ " or fnt.name like ?) and p.iso_country_code = ? ";
		pstmt = map.prepareForAnyDB(query);
		pstmt.setString(1, cityName);
		pstmt.setString(2, cityName);
		pstmt.setString(3, country.isoCountryCode);

		currentCity = null;
		rs = pstmt.executeQuery();
		while (rs.next()) {
			int adminId = rs.getInt(1);
			String catId = rs.getString(2);
			String name = rs.getString(3);
			String languageCode = rs.getString(4);
			String nameTrans = rs.getString(5);
			String transliterationType = rs.getString(6);

			if (currentCity == null || currentCity.adminPlaceOrZoneId != adminId) {
				currentCity = new City(country, adminId, catId, new HashSet<String>(), -1);
				cities.add(currentCity);
				nResults++;
				controller.logger.info(currentCity.toString());
			}

			currentCity.nameOrTransName.add(name);
			if (nameTrans != null) {
				currentCity.nameOrTransName.add(nameTrans);
			}
		}
		rs.close();
		pstmt.close();
				
		if (nResults == 0) {
			controller.mainComponent.showErrorMessageBox("No city found with name " + cityName, null);
		}
		
		if (bDisambiguateCityName) {
			for (City c : cities) {
				// Checking and incrementing under the list's lock keeps concurrent searches from
				// creating more than the limit; cities over it are queued rather than dropped.
				synchronized (citiesWaitingForDisambiguate) {
					if (citiesBeingDisambiguated[0] < MAX_THREADS_DISAMBIGUATE_CITY_NAMES) {
						new DisambiguateCityNameThread(this, c);
						citiesBeingDisambiguated[0]++;
					}
					else {
						citiesWaitingForDisambiguate.add(c);
					}
				}
			}
		}

		return cities;
	}

	/**
	 * A new CreateStreetSelection is built for every call, so nothing is cached between street
	 * searches.
	 */
	public List<Street> searchStreet(City city, String streetName) {

		CreateStreetSelection ptrCreateStreet = new CreateStreetSelection(controller, city, streetName);
		return ptrCreateStreet.getStreetList();
	}

	public void fillStreetWithHouseNumber(Street ptrStreet) throws SQLException {
		CreateHousenumberSelection ptrHouseNumber = new CreateHousenumberSelection(controller, ptrStreet);
		ptrHouseNumber.fillStreetWithHouseNumber();
	}

	/**
	 * Cancelling first means results of an earlier query are not kept once a new one is requested.
	 */
	void displayQueryResults(String query) throws Exception {
		
		if(runningQuery != null) {
			runningQuery.cancel();
			runningQuery = null;
		}
		
		runningQuery = new DisplayQueryResultsThread(this, query);
	}

	/**
	 * For a ranged (non-point) address, estimates a position along the first link's geometry and
	 * fills it into the given object; for a point address, returns the object only when its number
	 * equals the target exactly, otherwise null.
	 */
	public HouseNumber getLatLonForGivenHouseNumber(HouseNumber ptrHouseNumber, String strHouseNumberToFind)
				throws SQLException {
		HouseNumber ptrRet = null;
		if (ptrHouseNumber.getIsPointAddress() == false) {
			// Shape points come in seq_num order, stored as integers in 1/100000 degree, and are
			// written as lat, lon, 0 triples.
			String strLinkID = "select lat, lon from rdf_link_geometry where link_id = ? order by seq_num ";
			PreparedStatement pstmt = map.prepareForAnyDB(strLinkID);
			pstmt.setInt(1, ptrHouseNumber.getLinkIds().get(0));
			ResultSet linkInfo = pstmt.executeQuery();
			int index = 0;
			
			// The fixed buffer holds 333,333 points; a link with more throws
			// ArrayIndexOutOfBoundsException.
			double CoordBuf[] = new double[1000000];
			while (linkInfo.next()) {
				CoordBuf[index++] = linkInfo.getDouble(1) / (100000.0f);
				CoordBuf[index++] = linkInfo.getDouble(2) / (100000.0f);
				CoordBuf[index++] = 0;
			}
			linkInfo.close();
			pstmt.close();
			
			// The copy trims the buffer to exactly the triples read, since the polyline takes the
			// whole array.
			double[] LatLon = new double[index];

			System.arraycopy(CoordBuf, 0, LatLon, 0, index);
			MapDisplayObjectPolyline mdo = new MapDisplayObjectPolyline(LatLon, null);

			// Interpolate the house number position linearly along the link
			int r = 0;
			int percentFromRef = 0, first = 0, last = 0;
			try {
				first = Integer.parseInt(ptrHouseNumber.getFirstHouseNumber());
				last = Integer.parseInt(ptrHouseNumber.getLastHouseNumber());
				r = Integer.parseInt(strHouseNumberToFind);
			} catch (NumberFormatException e) {
				// A number or bound that is not plain digits, such as "12A", cannot be placed.
				return null;
			}
			double percent = 0;
			// For example, first 10, last 20 and target 15 give 0.5, so 50% along the link from
			// its reference end. First equal to last divides by zero.
			double q = r - first;
			percent = q / (last - first);
			// The cast truncates, so 0.337 becomes 33; a target outside the first..last range
			// gives a percentage below 0 or above 100.
			percentFromRef = (int) (percent * 100);
			double[] midPoint = CoordinateUtils.percentFromRefToXY(mdo, percentFromRef);
			System.out.println("Coord for " + percentFromRef + "% : " + midPoint[0] + " " + midPoint[1]);
			
			int[] iLatLon = new int[2];
			// Converts back to 1/100000 degree integers with rounding, so 52.123456 becomes
			// 5212346.
			iLatLon[0] = (int)Math.round(midPoint[0] * 100000);
			iLatLon[1] = (int)Math.round(midPoint[1] * 100000);
			ptrHouseNumber.setLatLon(iLatLon);
			// The same HouseNumber object is updated and returned, so the caller's reference sees
			// the new position and number.
			ptrHouseNumber.setPointHNumber(strHouseNumberToFind);
			ptrRet = ptrHouseNumber;
		}
		else {
			if(ptrHouseNumber.getPointHNumber().equals(strHouseNumberToFind)) {
				ptrRet = ptrHouseNumber;
			}
		}
		return ptrRet;
	}

}
