// Stand-in for the map library's render hook.
package com.velvorix.rdf_psf_lite.renderer;

/**
 * Something the map component calls on every paint.
 */
public interface MDWorkflowElement
{
  void render(MDContext context) throws Exception;
}
