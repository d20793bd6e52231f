/*
 * Runs a map object query on its own thread, started by the constructor, and turns each returned
 * object into a MapObject in model.resultDisplayObjects. Integer coordinates are scaled down by
 * 100000 and stored as y, x, 0 triples while a running bounding box is kept. Each add locks the
 * list, so MapRenderer, which locks the same list while drawing, never iterates during an add.
 * Once results end, the view zooms to the box plus margins. cancel may be called from another
 * thread while the loop runs, and any exception ends in a message box.
 */
package com.velvorix.RDFViewerGeocoder;

import com.velvorix.rdf_psf_lite.MapObjectQuery;
import com.velvorix.rdf_psf_lite.compiler.CompilableMapObject;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p> This thread runs a map object query and collects the results for display. </p>
 */

public class DisplayQueryResultsThread extends Thread
{
    private Model model;
    /**
     * Volatile because cancel reads it from another thread; null before the query is built and
     * after the read loop ends.
     */
    private volatile MapObjectQuery q;
    private String queryString;
    
    public DisplayQueryResultsThread(Model model, String queryString) throws Exception
    {
        this.model = model;
        this.queryString = queryString;
        this.setName("Geocoder " + queryString);
        // The thread starts inside the constructor, so the fields must be assigned before this
        // call for run to see them.
        start();
    }
    
    public void run()
    {
        try
        {
            model.resultDisplayObjects = new ArrayList<MapObject>();
            
            q = new MapObjectQuery(model.map, queryString, model.map.layers.getLayers(), false, true, true, "./temp_rdf_geocoder");
            
            // Extremes are chosen so the first point replaces them; if no point is added they stay
            // unused, because the zoom below needs a non-empty list.
            double minX = Integer.MAX_VALUE;
            double maxX = Integer.MIN_VALUE;
            double minY = Integer.MAX_VALUE;
            double maxY = Integer.MIN_VALUE;
            
            while (!q.isCancelled())
            {
                CompilableMapObject[] objects = q.readNext();
                
                // A null batch marks the end of the results.
                if (objects==null) break;
                
                for (CompilableMapObject o : objects)
                {
                    // A null entry ends the whole batch, not just this entry; any entries after it
                    // are skipped.
                    if (o==null) break;
                    if (o.x.size()==0) continue;
                    
                    double[] latLonZ = new double[3*o.x.size()];
                    for (int i = 0; i < o.x.size(); i++)
                    {
                        // Stored coordinates are integers scaled by 100000, so 1234567 becomes
                        // 12.34567; y goes first, matching the latLonZ order.
                        double x = o.x.get(i)/100000.0;
                        double y = o.y.get(i)/100000.0;
                        
                        latLonZ[3*i] = y;
                        latLonZ[3*i+1] = x;
                        latLonZ[3*i+2] = 0;
                        
                        if (x < minX) minX = x;
                        if (x > maxX) maxX = x;
                        if (y < minY) minY = y;
                        if (y > maxY) maxY = y;
                        
                    }
                    
                    MapObject mo = new MapObject(latLonZ);
                    synchronized (model.resultDisplayObjects) {model.resultDisplayObjects.add(mo);}

                }
                
            }
            
            q = null;
            
            if (model.resultDisplayObjects.size() > 0)
            {
                double bboxWidth = maxX - minX;
                double bboxHeight = maxY - minY;
                // A single point gives a zero-size box, so each side gets at least 0.01: a point
                // at x = 8.5 zooms from 8.495 to 8.505.
                if (bboxWidth < .01) bboxWidth = .01;
                if (bboxHeight < .01) bboxHeight = .01;
                
                // add some margins
                model.controller.zoomToRect(minX - bboxWidth/2, maxX + bboxWidth/2, minY - bboxHeight/2, maxY + bboxHeight/2);
            }
            

        }
        catch (Exception e)
        {
            // This also covers failures while building the query, not only while reading it.
            model.controller.showMessageBox("Error running query " + queryString, e);
        }

    }
    
    public void cancel()
    {
        // Only a running query can be cancelled; once the loop ends q is null and this does
        // nothing. q is read once, since the query thread may clear it in between.
        MapObjectQuery query = q;
        // A failed cancel is ignored, and the loop then reads until the results run out.
        try {if (query!=null) query.cancel();} catch (SQLException e) {}
    }
    
}
