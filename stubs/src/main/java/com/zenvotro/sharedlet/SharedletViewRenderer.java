package com.zenvotro.sharedlet;

/**
 * Stand-in for the platform's renderer of a view; JavaViewRenderer is the one kind here.
 */
public interface SharedletViewRenderer {
}
