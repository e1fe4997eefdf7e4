/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.evvaria.constants;

public interface RequestParameters {
}
