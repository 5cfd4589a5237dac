/*
 * Holds the steps of one turn, up to four, in parallel arrays indexed 0 to count-1: source,
 * destination, hit flag and dice index. Points 0-23 are on the board, and 98/99 and 100/-100 stand
 * for the gutters and bars, as toString labels them. Steps are added with add/addMove and taken
 * out with remove. They serialize through toBytes/load as a count byte followed by four bytes per
 * step. sortBarFirst reorders the steps through a temporary Move and that byte round trip.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A class to hold up to 4 destinations
 */
public final class Move
{
	public byte count = 0;
	
	public byte froms[] = new byte[4];
	public byte tos[] = new byte[4];
	public byte hits[] = new byte[4];
	public byte diceIndexUsed[] = new byte[4];
	
	public Move()
	{
	}
	
	public Move( byte [] _moveAsBytes )
	{
		load( _moveAsBytes );
	}		
	
	public final Move copy()
	{
		// Appending into an empty Move copies the values into the new object's own arrays.
		Move to_return = new Move();
		to_return.appendAll( this );
		return to_return;
	}
	
	private void appendAll( Move _other )
	{
		// No bound check; if the combined count exceeds 4, the array index throws.
		for( byte i = 0; i < _other.count; i++ )
		{
			this.froms[this.count+i] = _other.froms[i];
			this.tos[this.count+i] = _other.tos[i];
			this.hits[this.count+i] = _other.hits[i];
			this.diceIndexUsed[this.count+i] = _other.diceIndexUsed[i];
		}
		this.count += _other.count;
	}
	
	public final void add( int _src, int _dest )
	{
		// Hit flag and dice index are recorded as 0.
		addMove( _src, _dest, 0, 0 );
	}
	
	public final void addMove( int _src, int _dest, int _hit, int _diceIndexUsed )
	{
		// A fifth step is dropped with a console message. Values are cast to byte, and codes such
		// as -100 fit in one.
		if( count >= 4 )
		{
			System.out.println( "Max 4 moves per Move()" );
			return;
		}
		froms[ count ] = (byte)_src;
		tos[ count ] = (byte)_dest;	
		hits[ count ] = (byte)_hit;	
		diceIndexUsed[ count ] = (byte)_diceIndexUsed;
		count++;
	}	
	
	public final byte fromAt( int _index )
	{
		// Bounds are checked against the array length of 4, not against count, so an index past
		// count returns stale slot content. Out of range returns 0, which is the same as point 0.
		if ( _index < 0 || _index >= froms.length )
		{
			return 0;
		}
		return froms[ _index ];
	}
	
	public final byte toAt( int _index )
	{
		if ( _index < 0 || _index >= tos.length )
		{
			return 0;
		}
		return tos[ _index ];
	}	
	
	public final byte indexOf( int _indexFrom, int _indexTo )
	{		
		// Returns the first step matching both ends, or -1.
		for ( byte i = 0; i < count; i++ )
		{
			if ( froms[ i ] == _indexFrom && tos[ i ] == _indexTo )
			{						
				return i;
			}
		}
		return -1;
	}
	
	public final void remove( int _index )
	{
		if ( _index >= count || _index < 0 ) 
			return;
		
		// Kept steps stay in order. For example, with count 3, removing index 1 moves old entries
		// 0 and 2 into slots 0 and 1, giving count 2. Slots freed in the fresh arrays are 0, not
		// 0xFF.
		byte new_tos[] = new byte[4];
		byte new_froms[] = new byte[4];			
		byte new_hits[] = new byte[4];			
		byte new_diceIndexUsed[] = new byte[4];
		
		byte j = 0;
		for ( int i = 0; i < count; i++ )
		{				
			if ( i != _index )
			{
				new_tos[j] = tos[i];
				new_froms[j] = froms[i];
				new_hits[j] = hits[i];
				new_diceIndexUsed[j] = diceIndexUsed[i];
				j++;	
			}
		}
		tos = new_tos;
		froms = new_froms;
		hits = new_hits;
		diceIndexUsed = new_diceIndexUsed;
		count = j;
	}
	
	public final void clear()
	{
		for( int i = 0; i < 4; i++ )
		{
			// 0xFF cast to byte is -1. Loops stop at count, so these cleared slots are never
			// printed.
			this.tos[i] = this.froms[i] = (byte)0xFF;
			this.hits[i] = this.diceIndexUsed[i] = 0;
		}
		count = 0;
	}
	
	public final String toString()
	{
		String to_return = "";
		String from_string = "";
		String to_string = "";
		
		for ( int i = 0; i < count; i++ )
		{
			// A code outside the known set keeps the label from the previous step.
			if ( froms[i] >= 0 && froms[i] <= 23 )
			{
				from_string = Integer.toString( froms[i] );
			} else {
				if ( froms[i] == 99 )
					from_string = "Black Gutter";
				else if ( froms[i] == 98 )
					from_string = "White Gutter";
				else if ( froms[i] == 100 )
					from_string = "White Bar";
				else if ( froms[i] == -100 )
					from_string = "Black Bar";
			}
			
			if ( tos[i] >= 0 && tos[i] <= 23 )
			{
				to_string = Integer.toString( tos[i] );
			} else {
				if ( tos[i] == 99 )
					to_string = "Black Gutter";
				else if ( tos[i] == 98 )
					to_string = "White Gutter";
				else if ( tos[i] == 100 )
					to_string = "White Bar";
				else if ( tos[i] == -100 )
					to_string = "Black Bar";
			}
			
			to_return += ( "" + from_string + " -> " + to_string + " " + 
							"(diceIndexUsed=" + diceIndexUsed[i] + ")\n" );
		}
		return to_return;
	}
	
	public final String toNotation()
	{
		String to_return = "";
		String from_string = "";
		String to_string = "";
		String hit_string = null;
		
		for ( int i = 0; i < count; i++ )
		{
			hit_string = "";
			
			if ( froms[i] >= 0 && froms[i] <= 23 )
			{
				// Points are shown 1-based, both gutters print "off" and both bars print "bar".
				// For example, from 0 to 5 with a hit gives "1/6*", and steps are joined by
				// spaces.
				from_string = Integer.toString( froms[i] + 1 );
			} else if ( froms[i] == 99 ) {									
				from_string = "off";
			} else if ( froms[i] == 98 ) {
				from_string = "off";
			} else if ( froms[i] == 100 ) {
				from_string = "bar";
			} else if ( froms[i] == -100 ) {
				from_string = "bar";
			}
				
			if ( tos[i] >= 0 && tos[i] <= 23 )
			{
				to_string = Integer.toString( tos[i] + 1 );
			} else if ( tos[i] == 99 ) {									
				to_string = "off";
			} else if ( tos[i] == 98 ) {
				to_string = "off";
			} else if ( tos[i] == 100 ) {
				to_string = "bar";
			} else if ( tos[i] == -100 ) {
				to_string = "bar";
			}
			
			if ( hits[i] != 0 )
				hit_string = "*";
			
			if ( i > 0 )
				to_return += " ";
			
			to_return += ( from_string + "/" + to_string + "" + hit_string );
		}
		return to_return;
	}

	
	public final byte[] toBytes()
	{
		byte to_return[] = null;
		
		try
		{
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        DataOutputStream outputStream = new DataOutputStream( bos );

	        outputStream.writeByte( count );
	        
	        for( int i = 0; i < count; i++ )
		    {	        	        	
	        	outputStream.writeByte( froms[i] );        
		        outputStream.writeByte( tos[i] );   
		        outputStream.writeByte( hits[i] );   
		        outputStream.writeByte( diceIndexUsed[i] );   
		    }
	        // If an exception is swallowed, null is returned.
	        to_return = bos.toByteArray();
		} catch ( Exception e ) {			
		}
		
		return to_return;
	}
	
	private void load( byte [] _moveAsBytes )
	{
		// Null leaves the Move unchanged. A failed read keeps what was read so far, including the
		// count as it was read.
		if ( _moveAsBytes == null )
			return;
	
		try    
		{
	        ByteArrayInputStream  bais = new ByteArrayInputStream( _moveAsBytes );
	        DataInputStream inputStream = new DataInputStream( bais );
	        
	        // A stored count above 4 makes the array writes throw, and the catch below ends the
	        // read.
	        count = inputStream.readByte();
	        for( int i = 0; i < count; i++ )
		    {	        	        	
	        	froms[i] = inputStream.readByte();        
		        tos[i] = inputStream.readByte();   
		        hits[i] = inputStream.readByte();   
		        diceIndexUsed[i] = inputStream.readByte();   
		    }
		} catch ( Exception e ) {			
		}
		
		return;		
	}
	
	public final void sortBarFirst()
	{
		// Bar entries move ahead of the others, and each group keeps its order. Reloading the
		// bytes overwrites this Move's own arrays in place.
		Move bars_first = new Move();
		Move others = new Move();
		
		for ( int i = 0; i < count; i++ )
		{
			if ( froms[i] == -100 || froms[i] == 100 )
			{				
				bars_first.addMove( froms[i], tos[i], hits[i], diceIndexUsed[i] );
			} else {
				others.addMove( froms[i], tos[i], hits[i], diceIndexUsed[i] );				
			}					
		}
		bars_first.appendAll( others );
		load( bars_first.toBytes() );
	}
}
