/*
 * Loads the house numbers of one street on its own thread and fills the geocoder panel with them.
 * runAndFillGeocoderGUI starts the thread. run calls getHouseNumbers, which first adds the point
 * addresses that arrive on the street's links, then the left and right address ranges of those
 * links, to the street's list. After that run shows the street in the panel, optionally displays
 * its links and switches back to the input panel. fillStreetWithHouseNumber does the same loading
 * on the caller's thread without touching the panel.
 */
package com.velvorix.RDFViewerGeocoder;

import com.velvorix.rdf_psf_lite.Map;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CreateHousenumberSelection extends Thread
{
  private Controller controller;
  private Street street;

  public CreateHousenumberSelection(Controller controller, Street street)
  {
    this.controller = controller;
    this.street = street;
    // The thread name carries the street name so a running lookup can be identified.
    setName("Geocoder lookup housenumbers of " + street.name);
  }
  
  public void runAndFillGeocoderGUI()
  { start();
  }
  
  @Override
  public void run()
  { 
    try 
    { 
      // The house numbers have to be loaded before the panel lists the street.
      getHouseNumbers();
      Model model = controller.model;
      controller.panel.setSelectionPanelHousenumber(street);

      if (model.showResults)
      {
        // Link ids are joined with commas, so links 3 and 4 give "in (3,4)".
        StringBuffer linkIDs = new StringBuffer();
  
        for (int i=0; i < street.linkIds.size(); i++)
          linkIDs.append((i==0 ? "" : ",") + street.linkIds.get(i).intValue());
        model.displayQueryResults("select link_id " +
                                  "from RDF_ROAD_LINK " +
                                  "where link_id in (" + linkIDs + ")");
      }
      
      // Only reached on success; after a failure the catch below shows a message instead.
      controller.panel.setInputFieldPanel();
    }
    catch(Throwable e)
    { controller.showMessageBox("Error looking up housenumbers of " + street.name, e);
    }
  }


  private void getHouseNumbers() throws SQLException
  {
      // Comma-separated link ids of the street, used in the IN clauses of both queries.
      StringBuffer linkIds = new StringBuffer();

      for (int i=0; i < street.linkIds.size(); i++)
        linkIds.append((i==0 ? "" : ",") + street.linkIds.get(i));

      Map map = controller.model.map;

      // point addresses arriving at the links of the street
      try (PreparedStatement statement = map.prepareForAnyDB("select address_point_id, address, address_type, side, display_lat, display_lon, arrival_link_id " +
                                                             "from rdf_address_point rap " +
                                                             "where arrival_link_id in  (" + linkIds + ")")) 
      {
        try (ResultSet resultSet = statement.executeQuery()) 
        { 
          // Each point address is appended to the list that street.getHouseNumbers() returns.
          List<HouseNumber> listPAHouseNumbers = street.getHouseNumbers();

          HouseNumber ptrHouseNumberPA;

          while (resultSet.next()) 
          {
            // Columns 1 to 4 are id, address, address type and side.
            ptrHouseNumberPA = new HouseNumber(resultSet.getString(1), 
                                               resultSet.getString(2), 
                                               resultSet.getString(3), 
                                               resultSet.getString(4));
            // Index 0 holds display_lat and index 1 holds display_lon, read as ints.
            int[] iLatLon     = new int[2];
                  iLatLon[0]  = resultSet.getInt(5); 
                  iLatLon[1]  = resultSet.getInt(6); 

            ptrHouseNumberPA.setLatLon(iLatLon);
            // Each point address gets the link it arrives on.
            ptrHouseNumberPA.addLinkId(resultSet.getInt(7));
            listPAHouseNumbers.add(ptrHouseNumberPA);
          } // end while
          System.out.println("Available House numbers " + listPAHouseNumbers.size());
        }
      } 

      // left and right address ranges of the links; equal ranges are merged by collecting their link ids
      try (PreparedStatement rangeStatement = map.prepareForAnyDB("select l.first_address, l.last_address, l.scheme, l.format, " + 
                                                                  "       r.first_address, r.last_address, r.scheme, r.format, link_id " +
                                                                  "from RDF_ROAD_LINK ro, RDF_ADDRESS_RANGE l, RDF_ADDRESS_RANGE r " +
                                                                  "where ro.left_address_range_id  = l.address_range_id " +
                                                                  "  and ro.right_address_range_id = r.address_range_id " +
                                                                  "  and link_id in (" + linkIds + ")")) 
      {
        try (ResultSet rangeResultSet = rangeStatement.executeQuery())
        {
          HouseNumber ptrHouseNumberLeft;
          boolean bLinkAlreadyAdded = false;
          List<HouseNumber> listCurrentHouseNumbers;

          while (rangeResultSet.next())
          {
            // Columns 1 to 4 describe the left range, which is tagged "L".
            ptrHouseNumberLeft = new HouseNumber(rangeResultSet.getString(1), 
                                                 rangeResultSet.getString(2), 
                                                 rangeResultSet.getString(3), 
                                                 rangeResultSet.getString(4),
                                                 "L");
                      
            // Re-read on every row so that entries added for earlier rows are compared too.
            listCurrentHouseNumbers = street.getHouseNumbers();
            bLinkAlreadyAdded = false;
            
            // An entry whose text matches, ignoring case, gets this link id. If two links carry
            // ranges with the same text, one entry ends up with both link ids. Every matching
            // entry is extended, not only the first.
            for (HouseNumber ptrHouseNumberInList : listCurrentHouseNumbers)
            {
              if (ptrHouseNumberInList.toString().equalsIgnoreCase(ptrHouseNumberLeft.toString()))
              {
                ptrHouseNumberInList.addLinkId(rangeResultSet.getInt(9));
                bLinkAlreadyAdded = true;
              }
            }
            
            // A new entry is added only when nothing matched, so equal ranges are not listed
            // twice.
            if (!bLinkAlreadyAdded)
            {
              ptrHouseNumberLeft.addLinkId(rangeResultSet.getInt(9));
              street.addHouseNumber(ptrHouseNumberLeft);
            }
            
            HouseNumber ptrHouseNumberRight;
            // Columns 5 to 8 describe the right range, tagged "R", and it is merged in the same
            // way.
            ptrHouseNumberRight = new HouseNumber(rangeResultSet.getString(5), 
                                                  rangeResultSet.getString(6), 
                                                  rangeResultSet.getString(7), 
                                                  rangeResultSet.getString(8),
                                                  "R");
                      
            // Re-read so that the comparison includes the entry this row may just have added for
            // the left side.
            listCurrentHouseNumbers = street.getHouseNumbers();
            bLinkAlreadyAdded = false;
            
            for (HouseNumber ptrHouseNumberInList : listCurrentHouseNumbers)
            {
              if (ptrHouseNumberInList.toString().equalsIgnoreCase(ptrHouseNumberRight.toString()))
              {
                ptrHouseNumberInList.addLinkId(rangeResultSet.getInt(9));
                bLinkAlreadyAdded = true;
              }
            }
            
            if (!bLinkAlreadyAdded)
            {
              ptrHouseNumberRight.addLinkId(rangeResultSet.getInt(9));
              street.addHouseNumber(ptrHouseNumberRight);
            }
          } // end while
        }
      }
  }

  /**
   * Fills the street synchronously with no GUI update; errors reach the caller as SQLException.
   */
  public void fillStreetWithHouseNumber() throws SQLException  
  { 
    getHouseNumbers();
  }
}
