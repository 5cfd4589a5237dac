/**
 * Collects up to four from/to pairs in a flat byte array using 1-24 point numbers, 0 for borne off
 * and 0 or 25 for the bar. toMoves converts each pair into a Move. A point n becomes 24 - n, so 13
 * to 8 becomes 11 to 16. Player 1 gets 99 and -100, the other player 98 and 100. Pairs whose ends
 * are equal are skipped. count counts bytes, and getCount halves it.
 */
public final class MoveBuffer
{
	public byte pairs[] = new byte[8];
	private byte count;
	
	public final void addPair( byte _from, byte _to )
	{
		// A fifth pair overflows the 8-byte array and throws, and lastPair on an empty buffer
		// throws too.
		pairs[count++] = _from;
		pairs[count++] = _to;
	}
	
	public final byte [] lastPair()
	{
		byte [] to_return = new byte[2];
		to_return[0] = pairs[ count - 2 ];
		to_return[1] = pairs[ count - 1 ];
		return to_return;
	}
	
	public MoveBuffer( MoveBuffer _other )
	{
		System.arraycopy( _other.pairs, 0, this.pairs, 0, 8 );
		this.count = _other.count;
	}
	
	public MoveBuffer()
	{
		count = 0;
	}
	
	public final byte getCount()
	{
		return (byte)(count >> 1);
	}
	
	public final Move toMoves( int _whichPlayer )
	{
		Move to_return = new Move();
			
		for( int i = 0; i < count; i += 2 )
		{
			byte from = pairs[i];
			byte to = pairs[ i + 1 ];
			if ( from != to )
			{
				byte converted_to;
				byte converted_from;				
				
				// A destination of 0 means borne off; a source of 0 or 25 means entering from the bar
				if ( to == 0 )
				{
					if ( _whichPlayer == 1 )
					{
						converted_to = 99;
					} else {
						converted_to = 98;
					}
				} else {
					converted_to = (byte)( 24 - to );			
				}

				if ( from == 0 || from == 25 )
				{					
					if ( _whichPlayer == 1 )
					{
						converted_from = -100;
					} else {
						converted_from = 100;
					}					
				} else {
					converted_from = (byte)( 24 - from );				
				}						
				
				to_return.add( converted_from, converted_to );
			}
		}
		return to_return;
	}
	
	public final String toString()
	{
		String to_return = "";
		for( int i = 0; i < count; i+= 2 )
			to_return += ( pairs[i] + " >> " + pairs[i + 1] + "\n" );
		return to_return;
	}
}
