/*
 * Draws the current query results on the map; it registers itself with the map component when
 * constructed and is then called on each render pass. The pass does nothing unless showResults is
 * set and a result list exists. It locks the list that DisplayQueryResultsThread fills and draws
 * each entry in one fixed color and stroke. An entry holding a single triple is drawn as an
 * unlabeled point, and any other entry as a polyline.
 */
package com.velvorix.RDFViewerGeocoder;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class MapRenderer implements MDWorkflowElement
{
    private Model model;
    private MapComponent mapComponent;
    
    
    private final static Color RESULT_LINE_COLOR = new Color(230,0,172);
    private final static Color RESULT_FONT_COLOR = Color.BLACK;
    private final static Stroke RESULT_STROKE = new BasicStroke(5f);

    public MapRenderer(RDFViewerComponent mainComponent, Model model)
    {
        this.mapComponent = mainComponent.getMapComponent();
        this.model = model;
        
        //register with the map component to render the query results
        mapComponent.addWorkflowElement(this, 300); 
    }
    
    public void render(MDContext context) throws Exception
    {
        if (!model.showResults || model.resultDisplayObjects==null) return;
        
        // Locks the same list the query thread adds to, so iteration never overlaps an add.
        synchronized (model.resultDisplayObjects)
        {
            for (MapObject mo : model.resultDisplayObjects)
            {
                // Exactly three values is a single point: only its first two values are passed and
                // z is ignored.
                if (mo.latLonZ.length==3)
                {
                    // render point, dont label
                    context.renderPoint(mo.latLonZ[0], mo.latLonZ[1], RESULT_LINE_COLOR, RESULT_FONT_COLOR, RESULT_STROKE, null, 2200, null);
                }
                else
                    context.renderPolyLine(mo.latLonZ, RESULT_LINE_COLOR, RESULT_FONT_COLOR, RESULT_STROKE, null, 2200, true, 1);
            } // for
        } // >>> end of synchronized block
     
    }
    
    
}
