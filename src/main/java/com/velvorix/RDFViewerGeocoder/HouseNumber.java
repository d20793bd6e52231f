/*
 * Holds either a house number range or one point address, chosen by the constructor used and kept
 * in m_bIsPointAddress; the other kind's fields stay null. containsHouseNumber matches a point
 * address by case-insensitive equality. A range matches only for format "N", when the number's
 * parity fits the scheme and the number lies between the bounds in either order. Link ids pile up
 * in a list, and the coordinates are set later through setLatLon.
 */
package com.velvorix.RDFViewerGeocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * A house number range or a single point address.
 */
public class HouseNumber {

    /**
     * Range bound; it may be larger than the last bound, since containsHouseNumber accepts either
     * order.
     */
    private String m_strFirstAddress;

    private String m_strLastAddress;

    /**
     * Scheme "E" admits even numbers and "M" admits both; containsHouseNumber treats any other
     * scheme as admitting only odd numbers.
     */
    private String m_strScheme;

    /**
     * Only format "N" can match in containsHouseNumber; ranges in any other format never contain a
     * number.
     */
    private String m_strFormat;

    private String m_strAddressPointId;

    private String m_strPointHNumber;

    private String m_strType;

    private List<Integer> m_listLinkIds;

    /**
     * Decides which set of fields toString and containsHouseNumber use.
     */
    private boolean m_bIsPointAddress;

    private String m_strSide;
    
    /**
     * Null until setLatLon is called.
     */
    private int[] m_iLatLon;


    /**
     * Constructor for a house number range
     */
    public HouseNumber(String strFirstAddress,
                       String strLastAddress,
                       String strScheme,
                       String strFormat,
                       String strSide) {

        m_strFirstAddress = strFirstAddress;
        m_strLastAddress = strLastAddress;
        m_strScheme = strScheme;
        m_strFormat = strFormat;
        m_listLinkIds = new ArrayList<Integer>();

        m_bIsPointAddress = false;
        m_strSide = strSide;

        m_strPointHNumber = null;
        m_strAddressPointId = null;
        m_strType = null;
        m_iLatLon = null;

    } // >>> end of constructor


    /**
     * Constructor for a point address
     */
    public HouseNumber(String strAddressPointId,
                       String strNumber,
                       String strType,
                       String strSide) {
        m_strSide = strSide;
        m_strPointHNumber = strNumber;
        m_strType = strType;
        m_listLinkIds = new ArrayList<Integer>();

        m_bIsPointAddress = true;
        m_strAddressPointId = strAddressPointId;
        m_strScheme = null;
        m_strFormat = null;
        
        m_iLatLon = null;

    } // >>> end of constructor


    public void addLinkId(int iLinkId) {
        m_listLinkIds.add(iLinkId);
    }


    public List<Integer> getLinkIds() {
        // Returns the list itself, so changes made by a caller change this object.
        return m_listLinkIds;
    }


    public String toString() {
        if (m_bIsPointAddress) {
            return "Number " + m_strPointHNumber + "(Side: " + m_strSide
                    + ", Type: " + m_strType + ")";
        }
        else {
            return " left " + m_strFirstAddress + "..." + m_strLastAddress
                    + " (" + m_strScheme + "," + m_strFormat + ")";
        }
    }


    /**
     * Checks whether the given house number matches this point address
     * or lies within this range and its numbering scheme.
     */
    public boolean containsHouseNumber(String strHouseNumber) {
        boolean bRet = false;

        if (m_bIsPointAddress) {
            // strHouseNumber must not be null here, or equalsIgnoreCase is called on null and
            // throws.
            if (strHouseNumber.equalsIgnoreCase(m_strPointHNumber)) {
                bRet = true;
            }
        }
        else {
            if (m_strFormat.equalsIgnoreCase("N")) {
                boolean bIsHouseNumberEven;
                try {
                    bIsHouseNumberEven = Integer
                            .parseInt(strHouseNumber) % 2 == 0;
                }
                catch (NumberFormatException e) {
                    // A number that is not plain digits, such as "12A", lies in no numeric range.
                    return false;
                } // >>> end of try-catch block
                boolean bSchemeEven = m_strScheme.equalsIgnoreCase("E");
                boolean bSchemeMixed = m_strScheme.equalsIgnoreCase("M");

                // An even number needs scheme "E" and an odd one needs any scheme but "E", while
                // "M" accepts both: 8 passes under "E", 7 fails under "E".
                if ((bIsHouseNumberEven && bSchemeEven)
                        || ((!bIsHouseNumberEven) && (!bSchemeEven))
                        || bSchemeMixed) {

                    try {
                        // Bounds are parsed on every call; a bound that is not plain digits lands
                        // in the catch and gives false.
                        int iFirstAddress = Integer.parseInt(m_strFirstAddress);
                        int iLastAddress = Integer.parseInt(m_strLastAddress);
                        int iHouseNumber = Integer.parseInt(strHouseNumber);

                        // Either order is accepted, so the range 20..10 contains 14 just as 10..20
                        // does.
                        if ((iFirstAddress <= iHouseNumber
                                && iLastAddress >= iHouseNumber) ||
                            (iLastAddress <= iHouseNumber
                                    && iFirstAddress >= iHouseNumber)) {
                            bRet = true;
                        }
                    }
                    catch (Exception e) {
                        bRet = false;
                    } // >>> end of try-catch block
                }
            }
        } // >>> end of if-else block

        return bRet;
    } // >>> end of containsHouseNumber


    public boolean getIsPointAddress() {
        return m_bIsPointAddress;
    }


    public String getAddressPointId() {
        return m_strAddressPointId;
    }


    public String getPointHNumber() {
        return m_strPointHNumber;
    }


    /**
     * Keeps the given array reference.
     */
    public void setLatLon(int[] iLatLon) {
        m_iLatLon = iLatLon;
    }
    
    
    public int[] getLatLon() {
        return m_iLatLon;
    }


    public void setFirstHouseNumber(String strFirstHouseNumber) {
        m_strFirstAddress = strFirstHouseNumber;
    }


    public String getFirstHouseNumber() {
        return m_strFirstAddress;
    }


    public void setLastHouseNumber(String strLastHouseNumber) {
        m_strLastAddress = strLastHouseNumber;
    }


    public String getLastHouseNumber() {
        return m_strLastAddress;
    }


    public void setPointHNumber(String strPointHNumber) {
        m_strPointHNumber = strPointHNumber;
    }

} // >>> end of class HouseNumber
