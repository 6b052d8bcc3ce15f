package com.privavio.vb.util;

/**
 * Stand-in for the billing inventory: billing is not part of this build, so it holds nothing and
 * FragmentSettings keeps it null.
 */
public class Inventory {
}
