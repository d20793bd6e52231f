/*
 * Holds one hit of a city search: an admin place or zone of a country with its numeric id, its
 * type code and the set of its names. When the zone lies over an admin place, it also holds that
 * place's id. toString builds the label shown in the selection list.
 */
package com.velvorix.RDFViewerGeocoder;

import java.util.Set;

import javax.swing.JButton;

public class City
{
  public Country country;
  public int adminPlaceOrZoneId;
  public String adminOrZoneType;
  public Set<String> nameOrTransName;
  public int adminPlaceOverlappingThisZone;  // -1 if none
  public JButton button;
  
  public City(Country country, int adminPlaceOrZoneId, String adminOrZoneType, Set<String> nameOrTransName,
              int adminPlaceOverlappingThisZone)
  {
    this.country = country;
    this.adminPlaceOrZoneId = adminPlaceOrZoneId;
    this.adminOrZoneType = adminOrZoneType;
    this.nameOrTransName = nameOrTransName;
    this.adminPlaceOverlappingThisZone = adminPlaceOverlappingThisZone;
  }
  
  @Override
  public String toString()
  {
    // The names are joined with ", " in the set's iteration order, so "A" and "B" give "A, B".
    String strAllNames = "";
  
    for(String ptrName: nameOrTransName)
      strAllNames += (strAllNames.isEmpty() ? "" : ", ") + ptrName;

    return adminOrZoneType + " " + strAllNames + " - " + adminPlaceOrZoneId
           + (adminPlaceOverlappingThisZone == -1 ? "" : " (covering admin " + adminPlaceOverlappingThisZone + ")");
  }
  
  public String getOneName()
  {
    // Returns whatever name the set's iterator yields first; an empty set makes next() throw
    // NoSuchElementException.
    return nameOrTransName.iterator().next();
  }
}
