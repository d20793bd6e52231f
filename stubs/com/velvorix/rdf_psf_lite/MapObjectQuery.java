// Stand-in for the map library's map object query.
package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.compiler.CompilableMapObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs SQL and turns its rows into map objects, by the columns that it selects: rows of lon, lat
 * and line_num make one line for each run of equal line_num; rows of lat, lon are one point each;
 * each link_id becomes the line of its shape points, read from the layer of link shapes.
 */
public class MapObjectQuery
{
  private static final int BATCH_SIZE = 100;

  private final Map map;
  private final String layer;
  private final PreparedStatement statement;
  private final ResultSet rs;
  private final Set<String> columns = new HashSet<>();
  private boolean hasRow;
  private volatile boolean cancelled;

  public MapObjectQuery(Map map, String sql, String layer, boolean compile, boolean display, boolean cache,
                        String tempDir) throws SQLException
  {
    this.map = map;
    this.layer = layer;
    statement = map.prepareForAnyDB(sql);
    rs = statement.executeQuery();
    ResultSetMetaData meta = rs.getMetaData();
    for (int i = 1; i <= meta.getColumnCount(); i++)
      columns.add(meta.getColumnLabel(i).toLowerCase());
    hasRow = rs.next();
  }

  /**
   * The next batch of map objects, or null when all rows are read.
   */
  public CompilableMapObject[] readNext() throws SQLException
  {
    if (!hasRow || cancelled)
    {
      statement.close();
      return null;
    }
    CompilableMapObject[] objects = new CompilableMapObject[BATCH_SIZE];
    for (int n = 0; n < BATCH_SIZE && hasRow; n++)
    {
      CompilableMapObject o = new CompilableMapObject();
      if (columns.contains("line_num"))
      {
        int line = rs.getInt("line_num");
        do
        {
          o.x.add(rs.getInt("lon"));
          o.y.add(rs.getInt("lat"));
        } while ((hasRow = rs.next()) && rs.getInt("line_num") == line);
      }
      else if (columns.contains("lat"))
      {
        o.x.add(rs.getInt("lon"));
        o.y.add(rs.getInt("lat"));
        hasRow = rs.next();
      }
      else
      {
        try (PreparedStatement shape = map.prepareForAnyDB("select lon, lat from " + layer
                                                             + " where link_id = ? order by seq_num"))
        {
          shape.setInt(1, rs.getInt("link_id"));
          try (ResultSet points = shape.executeQuery())
          {
            while (points.next())
            {
              o.x.add(points.getInt(1));
              o.y.add(points.getInt(2));
            }
          }
        }
        hasRow = rs.next();
      }
      objects[n] = o;
    }
    return objects;
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public void cancel() throws SQLException
  {
    cancelled = true;
    statement.cancel();
  }
}
