/*
 * Keeps one byte array per RMS record store, named by the caller's key and always in record ID 1.
 * saveRecord overwrites that record, or adds it when it does not exist yet. loadRecord returns it,
 * or null for an empty store. exists checks the store names, and saveBoolean/readBoolean wrap a
 * single boolean for flags such as "gameinprog".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage
{
	/**
	 * In a new store, setRecord(1) throws InvalidRecordIDException, so the data is added instead;
	 * in a new RMS store the first added record gets ID 1. Full, missing and unopened store errors
	 * are rethrown as RecordStoreException with the store name in the message.
	 */
	public static void saveRecord( byte [] recordData, String storeName ) throws RecordStoreException 
	{
		RecordStore recordStore = null;
		
		try 
		{
			recordStore = RecordStore.openRecordStore( storeName, true );

			// A null array throws NullPointerException here, and none of the catches below handle
			// it.
			recordStore.setRecord( 1, recordData, 0, recordData.length);
			recordStore.closeRecordStore();
			
		} catch(InvalidRecordIDException invalidRec) {
			// Create the record if it doesn't exist.
			try {
				recordStore = RecordStore.openRecordStore( storeName, true );
				recordStore.addRecord( recordData, 0, recordData.length ); 
				recordStore.closeRecordStore();
				
			} catch( RecordStoreFullException recordFull ) {
				throw new RecordStoreException( "RecordStore full trying to save "+storeName+"\n\n"+recordFull.toString() );
			} catch( RecordStoreNotFoundException rsnotFound ) {
				throw new RecordStoreException( "RecordStore not found trying to save "+storeName+"\n\n"+rsnotFound.toString() );
			} catch (RecordStoreNotOpenException rsnot) {
				throw new RecordStoreException( "RecordStore not open trying to save "+storeName+"\n\n"+rsnot.toString() );
			} finally {
				try { recordStore.closeRecordStore();} catch (Exception e) { e.printStackTrace();}
			}
			
		} catch( RecordStoreFullException recordFull ) {
			throw new RecordStoreException("RecordStore full trying to update "+storeName+"\n\n"+recordFull.toString());
		} catch( RecordStoreNotFoundException rsnotFound ) {
			throw new RecordStoreException("RecordStore not found trying to update "+storeName+"\n\n"+rsnotFound.toString());
		} catch (RecordStoreNotOpenException rsnot) {
			throw new RecordStoreException("RecordStore not open trying to update "+storeName+"\n\n"+rsnot.toString());
		} finally {
			// Closes a store that a failed setRecord left open; closing a closed store throws, which
			// is ignored here.
			try { recordStore.closeRecordStore(); } catch (Exception e) { }
		}
	}
	
	
	public static void saveBoolean( boolean boolData, String storeName ) throws IOException, RecordStoreException 
	{		
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream( bytesOut );

		try 
		{	
			// writeBoolean produces a single byte, 1 or 0, which becomes the whole record.
			dataOut.writeBoolean( boolData );
			// Save record
			saveRecord( bytesOut.toByteArray(), storeName );
			
		} catch ( RecordStoreException e ) {
			throw e;
		} catch ( IOException e ) {
			throw e;
		}
	}
	
	
	public static byte [] loadRecord( String storeName ) throws RecordStoreException 
	{	
		RecordStore recordStore = null;	
		byte [] byteData = null;
				
		try 
		{
			// Opening with create set to true means that loading a store that does not exist
			// creates an empty one and returns null. After that, exists() reports the name.
			recordStore = RecordStore.openRecordStore( storeName, true );
			
			if( recordStore.getNumRecords() > 0 )
			{
				byteData = recordStore.getRecord( 1 );
			}
			recordStore.closeRecordStore();
			
		} catch ( RecordStoreException e ) {
			// recordStore is null if opening failed, and then there is nothing to close.
			try { if ( recordStore != null ) recordStore.closeRecordStore(); } catch ( RecordStoreException ee ) { throw ee; }
			throw e;
		}
	
		return byteData;
	}
	
	public static boolean exists( String _recordName )
	{
		// listRecordStores returns null when the suite owns no stores.
		String recordNames[] = RecordStore.listRecordStores();
		if ( recordNames == null )
			return false;
		
		for ( int i = 0; i < recordNames.length; i++ )
		{
			if ( recordNames[i].equals( _recordName ) )
			{				
				return true;
			}
		}		
		return false;
	}
	
	public static boolean readBoolean( byte _bts[ ] ) throws IOException
	{
		boolean to_return = false;
		// Null reads as false. An empty array makes readBoolean throw EOFException, and any
		// nonzero first byte reads as true.
		if ( _bts == null )
			return to_return;
		
		DataInputStream dataInStream = new DataInputStream( new ByteArrayInputStream( _bts ) );
		try 
		{		
			to_return = dataInStream.readBoolean();
		} catch ( IOException e ) {
			throw e;
		}	
		return to_return;
	}
}
