/*
 * Carries two public ints, screen and tab, with no logic.
 */
package no.ixsalio.osl.backend.entity;

public class ShopsRequest
{
	public int screen;
	public int tab;
	
}
