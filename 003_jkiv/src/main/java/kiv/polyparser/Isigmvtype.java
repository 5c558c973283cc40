/*
 * Declares three lookups, each mapping a string tag to an integer code.
 */
package kiv.polyparser;

public interface Isigmvtype
{
	public int sigtype(String tag);
	public int outsigtype(String tag);
	public int mvtype(String tag);
}
