/*
 * Holds one country hit, its admin place id, ISO code, name and language code, and optionally a
 * transliterated name with its type, and renders it as a line for the selection list.
 */
package com.velvorix.RDFViewerGeocoder;

public class Country
{
  public int adminPlaceId;
  public String isoCountryCode;
  public String name;
  public String lanCode;
  public String nameTrans;
  public String transType;
  
  public Country(int adminPlaceId, String isoCountryCode, String name, String lanCode, String nameTrans, String transType)
  {
    this.adminPlaceId = adminPlaceId; 
    this.isoCountryCode = isoCountryCode;
    this.name = name;
    this.lanCode = lanCode;
    this.nameTrans = nameTrans;
    this.transType = transType;
  }
  
  @Override
  public String toString()
  {
    // Without a transliteration the label ends in a single space; with one, " nameTrans
    // (transType)" is appended.
    return isoCountryCode + " " + 
           name + " (" + lanCode + ")" +
           (nameTrans == null ? " " : " " + nameTrans + " (" + transType + ")");
  }
  
  
}
