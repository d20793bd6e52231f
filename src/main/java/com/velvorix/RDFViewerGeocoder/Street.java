/*
 * Holds one named street of a City: its language code, an optional transliterated name and its
 * type, a road name id, and growing lists of link ids and house numbers. Both lists start empty
 * and grow through addLink and addHouseNumber, and getHouseNumbers hands out the list itself
 * rather than a copy.
 */
package com.velvorix.RDFViewerGeocoder;

import java.util.ArrayList;
import java.util.List;

public class Street {
	public City city;
	public String name;
	public String lanCode;
	public String nameTrans;
	public String transType;
	public int roadNameId;
    private String parentPlaceOrZoneType;
	/**
	 * Filled only through addHouseNumber and never cleared here.
	 */
	private List<HouseNumber> m_listHouseNumbers;
	
	/**
	 * Public and mutable, so callers can add ids directly as well as through addLink.
	 */
	public List<Integer> linkIds;

	public Street(City city, String name, String lanCode, String nameTrans, String transType, int roadNameId, String parentPlaceOrZoneType) {
		this.city = city;
		this.name = name;
		this.lanCode = lanCode;
		this.nameTrans = nameTrans;
		this.transType = transType;
		this.roadNameId = roadNameId;
		this.parentPlaceOrZoneType = parentPlaceOrZoneType;
        this.m_listHouseNumbers = new ArrayList<>();
		this.linkIds = new ArrayList<>();
	}

	@Override
	public String toString() {
		// With nameTrans null, name "Main" and lanCode "ENG" give "Main (ENG) " with a trailing
		// space; otherwise the transliterated name, its type in parentheses and "in" plus the
		// parent place or zone type are appended.
		return name + " (" + lanCode + ")" + (nameTrans == null?
			" " :
			" " + nameTrans + " (" + transType + ") in " + parentPlaceOrZoneType);
	}

	public void addLink(Integer i) {
		this.linkIds.add(i);
	}

	public void addHouseNumber(HouseNumber ptrHouseNumber){
	    m_listHouseNumbers.add(ptrHouseNumber);
    }

    public List<HouseNumber> getHouseNumbers(){
	    // Returns the backing list, so changes made by callers change this street's house numbers.
	    return this.m_listHouseNumbers;
    }
}
