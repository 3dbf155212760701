/*
 * Empty class with no members; it does not implement ACHook.
 */
package com.elmeza.acmanager.adapters;

public class SpartanHook {
}
