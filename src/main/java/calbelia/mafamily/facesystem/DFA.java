/*
 * Recognises face tags made of "/ma`fg_00" and two digits, one character per call. transition maps
 * a state and a character to the next state, starting from state 0, and containsCode tells whether
 * the state reached is an accepting face state. States 1 to 9 track the fixed prefix, states 10 to
 * 19 hold the tens digit, and the units digit leads to faceCodes[10 * tens + units]. The
 * constructor sets each accepting state to its face number plus 20, tagForCode maps that state
 * back to the tag, and failure sends every mismatch back to state 0.
 */
package calbelia.mafamily.facesystem;

public class DFA{

	/**
	 * The index is the face number and the value is its accepting state; values start at 20, so
	 * they never equal a prefix or tens state from 0 to 19.
	 */
	private int[] faceCodes;
	
	/**
	 * transition reads faceCodes up to index 40. With faceNum below 41, some digit pairs throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public DFA( int faceNum ){
		// A faceNum of 0 gives an empty array, so containsCode is false for every state; a
		// negative faceNum throws NegativeArraySizeException.
		faceCodes = new int[faceNum];
		for( int i = 0; i < faceNum; i++ ){
			// Face 7 gets state 27 and face 23 gets state 43.
			faceCodes[i] = i + 20;
		}
	}
	
	// goto function: advances the matcher over the face tag pattern "/ma`fg_00NN"
	public int transition( int currentState, final char input ){
		// A state with no case here, which means every accepting state, is returned unchanged
		// whatever the input.
		switch( currentState ){
		// A prefix state accepts one character only. Any other character calls failure and is
		// consumed rather than read again from state 0, so in "//ma`fg_0001" the second slash
		// resets to 0 and the rest never matches.
		case 0: {
			switch( input ){
			case '/': {
				currentState = 1;
				break;
			}
			default:
				currentState = failure( currentState );
			}
			break;
		}
		case 1: {
			switch( input ){
				case 'm': {
					currentState = 2;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 2: {
			switch( input ){
				case 'a': {
					currentState = 3;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 3: {
			switch( input ){
				case '`': {
					currentState = 4;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 4: {
			switch( input ){
				case 'f': {
					currentState = 5;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 5: {
			switch( input ){
				case 'g': {
					currentState = 6;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 6: {
			switch( input ){
				case '_': {
					currentState = 7;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 7: {
			// States 7 and 8 each require a literal zero, so only tags of the form "00" plus two
			// digits reach the digit states.
			switch( input ){
				case '0': {
					currentState = 8;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 8: {
			switch( input ){
				case '0': {
					currentState = 9;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		// The tens digit d moves to state 10 + d, so "/ma`fg_002" leaves the matcher in state 12.
		case 9: {
			switch( input ){
				case '0': {
					currentState = 10;
					break;
				}
				case '1': {
					currentState = 11;
					break;
				}
				case '2': {
					currentState = 12;
					break;
				}
				case '3': {
					currentState = 13;
					break;
				}
				case '4': {
					currentState = 14;
					break;
				}
				case '5': {
					currentState = 15;
					break;
				}
				case '6': {
					currentState = 16;
					break;
				}
				case '7': {
					currentState = 17;
					break;
				}
				case '8': {
					currentState = 18;
					break;
				}
				case '9': {
					currentState = 19;
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		// Tens digit 0: the units digit u selects faceCodes[u], so "/ma`fg_0005" ends in state 25.
		case 10: {
			switch( input ){
				case '0': {
					currentState = faceCodes[0];
					break;
				}
				case '1': {
					currentState = faceCodes[1];
					break;
				}
				case '2': {
					currentState = faceCodes[2];
					break;
				}
				case '3': {
					currentState = faceCodes[3];
					break;
				}
				case '4': {
					currentState = faceCodes[4];
					break;
				}
				case '5': {
					currentState = faceCodes[5];
					break;
				}
				case '6': {
					currentState = faceCodes[6];
					break;
				}
				case '7': {
					currentState = faceCodes[7];
					break;
				}
				case '8': {
					currentState = faceCodes[8];
					break;
				}
				case '9': {
					currentState = faceCodes[9];
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		// Tens digit 1 covers faceCodes[10] to faceCodes[19].
		case 11: {
			switch( input ){
				case '0': {
					currentState = faceCodes[10];
					break;
				}
				case '1': {
					currentState = faceCodes[11];
					break;
				}
				case '2': {
					currentState = faceCodes[12];
					break;
				}
				case '3': {
					currentState = faceCodes[13];
					break;
				}
				case '4': {
					currentState = faceCodes[14];
					break;
				}
				case '5': {
					currentState = faceCodes[15];
					break;
				}
				case '6': {
					currentState = faceCodes[16];
					break;
				}
				case '7': {
					currentState = faceCodes[17];
					break;
				}
				case '8': {
					currentState = faceCodes[18];
					break;
				}
				case '9': {
					currentState = faceCodes[19];
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		// Traced for "/ma`fg_0023": '2' from state 9 gives 12, then '3' here gives faceCodes[23],
		// which is 43.
		case 12: {
			switch( input ){
				case '0': {
					currentState = faceCodes[20];
					break;
				}
				case '1': {
					currentState = faceCodes[21];
					break;
				}
				case '2': {
					currentState = faceCodes[22];
					break;
				}
				case '3': {
					currentState = faceCodes[23];
					break;
				}
				case '4': {
					currentState = faceCodes[24];
					break;
				}
				case '5': {
					currentState = faceCodes[25];
					break;
				}
				case '6': {
					currentState = faceCodes[26];
					break;
				}
				case '7': {
					currentState = faceCodes[27];
					break;
				}
				case '8': {
					currentState = faceCodes[28];
					break;
				}
				case '9': {
					currentState = faceCodes[29];
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		// Tens digit 3 covers faceCodes[30] to faceCodes[39].
		case 13: {
			switch( input ){
				case '0': {
					currentState = faceCodes[30];
					break;
				}
				case '1': {
					currentState = faceCodes[31];
					break;
				}
				case '2': {
					currentState = faceCodes[32];
					break;
				}
				case '3': {
					currentState = faceCodes[33];
					break;
				}
				case '4': {
					currentState = faceCodes[34];
					break;
				}
				case '5': {
					currentState = faceCodes[35];
					break;
				}
				case '6': {
					currentState = faceCodes[36];
					break;
				}
				case '7': {
					currentState = faceCodes[37];
					break;
				}
				case '8': {
					currentState = faceCodes[38];
					break;
				}
				case '9': {
					currentState = faceCodes[39];
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		case 14: {
			switch( input ){
				case '0': {
					// Only "/ma`fg_0040" is accepted from this group.
					currentState = faceCodes[40];
					break;
				}
				default:
					currentState = failure( currentState );
			}
			break;
		}
		// No face is numbered 50 or above, so the digit after 5 to 9 ends the match.
		case 15:
		case 16:
		case 17:
		case 18:
		case 19: {
			currentState = failure( currentState );
			break;
		}
		}
		// transition reads no index above 40, so the highest state it returns is faceCodes[40],
		// which is 60 with the constructor's values; a larger faceNum adds states that no input
		// reaches.
		return currentState;
	}
	
	// failure function: any mismatch falls back to the start state
	public static int failure( int currentState ){
		// The argument is ignored and the result is always 0, so every mismatch restarts the whole
		// prefix; as a static method it needs no instance.
		return 0;
	}
	
	// output function: maps an accepting state to its face tag
	public String tagForCode( int code ){
		// Codes outside 20 to 60, including 0 and the prefix states, match no case and return the
		// empty string.
		String faceTag = "";
		switch( code ){
			// The tag's four digits are the code minus 20, padded with zeros: 43 gives
			// "/ma`fg_0023", the inverse of the constructor's face number plus 20.
			case 20 : {
				 faceTag = "/ma`fg_0000";
				 break;
			}
			case 21 : {
				 faceTag = "/ma`fg_0001";
				 break;
			}
			case 22 : {
				 faceTag = "/ma`fg_0002";
				 break;
			}
			case 23 : {
				 faceTag = "/ma`fg_0003";
				 break;
			}
			case 24 : {
				 faceTag = "/ma`fg_0004";
				 break;
			}
			case 25 : {
				 faceTag = "/ma`fg_0005";
				 break;
			}
			case 26 : {
				 faceTag = "/ma`fg_0006";
				 break;
			}
			case 27 : {
				 faceTag = "/ma`fg_0007";
				 break;
			}
			case 28 : {
				 faceTag = "/ma`fg_0008";
				 break;
			}
			case 29 : {
				 faceTag = "/ma`fg_0009";
				 break;
			}
			case 30 : {
				 faceTag = "/ma`fg_0010";
				 break;
			}
			case 31 : {
				 faceTag = "/ma`fg_0011";
				 break;
			}
			case 32 : {
				 faceTag = "/ma`fg_0012";
				 break;
			}
			case 33 : {
				 faceTag = "/ma`fg_0013";
				 break;
			}
			case 34 : {
				 faceTag = "/ma`fg_0014";
				 break;
			}
			case 35 : {
				 faceTag = "/ma`fg_0015";
				 break;
			}
			case 36 : {
				 faceTag = "/ma`fg_0016";
				 break;
			}
			case 37 : {
				 faceTag = "/ma`fg_0017";
				 break;
			}
			case 38 : {
				 faceTag = "/ma`fg_0018";
				 break;
			}
			case 39 : {
				 faceTag = "/ma`fg_0019";
				 break;
			}
			case 40 : {
				 faceTag = "/ma`fg_0020";
				 break;
			}
			case 41 : {
				 faceTag = "/ma`fg_0021";
				 break;
			}
			case 42 : {
				 faceTag = "/ma`fg_0022";
				 break;
			}
			case 43 : {
				 faceTag = "/ma`fg_0023";
				 break;
			}
			case 44 : {
				 faceTag = "/ma`fg_0024";
				 break;
			}
			case 45 : {
				 faceTag = "/ma`fg_0025";
				 break;
			}
			case 46 : {
				 faceTag = "/ma`fg_0026";
				 break;
			}
			case 47 : {
				 faceTag = "/ma`fg_0027";
				 break;
			}
			case 48 : {
				 faceTag = "/ma`fg_0028";
				 break;
			}
			case 49 : {
				 faceTag = "/ma`fg_0029";
				 break;
			}
			case 50 : {
				 faceTag = "/ma`fg_0030";
				 break;
			}
			case 51 : {
				 faceTag = "/ma`fg_0031";
				 break;
			}
			case 52 : {
				 faceTag = "/ma`fg_0032";
				 break;
			}
			case 53 : {
				 faceTag = "/ma`fg_0033";
				 break;
			}
			case 54 : {
				 faceTag = "/ma`fg_0034";
				 break;
			}
			case 55 : {
				 faceTag = "/ma`fg_0035";
				 break;
			}
			case 56 : {
				 faceTag = "/ma`fg_0036";
				 break;
			}
			case 57 : {
				 faceTag = "/ma`fg_0037";
				 break;
			}
			case 58 : {
				 faceTag = "/ma`fg_0038";
				 break;
			}
			case 59 : {
				 faceTag = "/ma`fg_0039";
				 break;
			}
			case 60 : {
				 faceTag = "/ma`fg_0040";
				 break;
			}
		}
		return faceTag;
	}
	
	// whether the state is an accepting face state
	public boolean containsCode( int inCode ){
		// Linear scan over all faceNum entries that returns true on the first equal value; it
		// returns false for 0 to 19 because no entry is below 20.
		boolean contains = false;
		for( int i = 0; i < faceCodes.length; i++ ){
			if( inCode == faceCodes[i] ){
				contains = true;
				break;
			}
		}
		return contains;
	}
}
