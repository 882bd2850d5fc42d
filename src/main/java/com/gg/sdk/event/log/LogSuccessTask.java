/*
 * Main-thread task that reports a successful upload to the callback with the game id and the
 * request body.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.event.log.callback.IGGEventLogCallback;

class LogSuccessTask implements Runnable
{
	final GGLogEventHandler handler;
	final IGGEventLogCallback callback;
	final ResponseData response;
	LogSuccessTask( GGLogEventHandler handler, IGGEventLogCallback callback, ResponseData response )
	{
		this.handler = handler;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run( )
	{
		// Exceptions from the callback or from missing request data are printed and swallowed.
		try
		{
			callback.onEventLogSuccess( handler.config.getGameId( ), response.getRequestData( ).getBody( ) );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
	}
}
