package calbelia.family.voice;

/**
 * Declares no members; only the default constructor is available.
 */
public class TimeMillis2String {

}
