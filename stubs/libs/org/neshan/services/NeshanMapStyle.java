// Stand-in for the Neshan SDK's base map styles.
package org.neshan.services;

public enum NeshanMapStyle {
    STANDARD_DAY
}
