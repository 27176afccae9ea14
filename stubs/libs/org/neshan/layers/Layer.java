// Stand-in for the Neshan SDK's map layer base class.
package org.neshan.layers;

public class Layer {
}
