/*
 * Declares an empty public class with no fields or methods.
 */
package org.minolin.android.db;

public class Tqwe {

}
