package kiv.polyparser;

/**
 * The base of the generated token class Terminals.
 */
public class IgnoredTerminals
{
}
