// Stand-in for the map library's map database: one JDBC connection opened from a URL.
package com.velvorix.rdf_psf_lite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Map
{
  private final Connection connection;
  public final Layers layers = new Layers();

  public Map(String jdbcUrl) throws SQLException
  {
    connection = DriverManager.getConnection(jdbcUrl);
  }

  public PreparedStatement prepareForAnyDB(String sql) throws SQLException
  {
    return connection.prepareStatement(sql);
  }

  /**
   * The layers that map objects are read from: here only the table of link shapes.
   */
  public static class Layers
  {
    public String getLayers()
    {
      return "rdf_link_geometry";
    }
  }
}
