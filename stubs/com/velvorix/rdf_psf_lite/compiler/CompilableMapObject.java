// Stand-in for the map library's map object: its vertices in 1/100000 degree.
package com.velvorix.rdf_psf_lite.compiler;

import java.util.ArrayList;
import java.util.List;

public class CompilableMapObject
{
  /** Longitudes. */
  public List<Integer> x = new ArrayList<>();
  /** Latitudes. */
  public List<Integer> y = new ArrayList<>();
}
