/*
 * Shows a remote discovery page in a WebView and lets the user import a game it offers into the
 * local database. While page resources load, the web client shows or hides the import button based
 * on each resource URL. Pressing the button makes the page log the result of its getResult()
 * script. The chrome client catches that console message and hands its text to verifyImport, which
 * checks it with DiscoverHelper and imports it once the user confirms.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

public class DiscoverGame extends Activity  {

	/**
	 * Gets no value back directly: the javascript: URL makes the page log getResult() to its
	 * console, and MyWebChromeClient.onConsoleMessage receives that text.
	 */
	protected void importPressed()
	{
		WebView mWebView = (WebView) findViewById( R.id.webview );
		mWebView.loadUrl( "javascript:console.log(getResult())" );
	}

    @Override
    public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.discovergame );

		TextView navbarTitle = (TextView) this.findViewById( R.id.navbar_title );
		navbarTitle.setText( R.string.discover_game );

		ViewGroup navbar = (ViewGroup) findViewById( R.id.navbar );
		navbar.setBackgroundResource( R.drawable.gradient1 );

		Button rightButton = (Button) findViewById( R.id.rightbutton );
		rightButton.getBackground().setColorFilter( -2007866804, PorterDuff.Mode.MULTIPLY );
		this.findViewById( R.id.rightbutton ).setOnClickListener( importButtonListener );
		rightButton.setText( R.string.import_str );

		// Stays hidden until onLoadResource sees a game URL carrying HASRESULT.
		this.findViewById( R.id.rightbutton ).setVisibility( View.INVISIBLE );

		WebView mWebView = (WebView) findViewById( R.id.webview );
		// Both the page and the getResult() call in importPressed need JavaScript turned on.
		mWebView.getSettings().setJavaScriptEnabled( true );

		mWebView.setWebViewClient( new MyWebViewClient() );
		mWebView.setWebChromeClient( new MyWebChromeClient() );
		mWebView.getSettings().setUserAgentString( "Chrome/56.0.0.0 Mobile" );

		String path = "http://data.discovery.example/discover/game.php?dg=" + Utility.getDeviceId() + "&dt=android&v=" + Baseball.VERSION;
		mWebView.loadUrl( path );

    }

    private final View.OnClickListener importButtonListener = new View.OnClickListener()
	{
		public void onClick( View v )
		{
			importPressed();
		}
	};

    private class MyWebViewClient extends WebViewClient
	{

		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			return false;
		}

		@Override
		public void onLoadResource( WebView view, String url )
		{
			System.out.println( "URL: " + url );

			// Only URLs containing /game change the button, and other resources leave it as it
			// was; a /game URL with HASRESULT shows it, and one without HASRESULT hides it again.
			if ( url.contains( "/game" ) )
			{
				if ( url.contains( "HASRESULT" ) )
				{
					findViewById( R.id.rightbutton ).setVisibility( View.VISIBLE );
				}
				else
				{
					findViewById( R.id.rightbutton ).setVisibility( View.INVISIBLE );
				}
			}
		}

		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
		{
			// Replaces the failed page with a short notice so the view doesn't keep showing the
			// error page under the alert.
			view.loadData( "<i>Verify internet connection and try again.</i>", "text/html; charset=UTF-8", null );

			new AlertDialog.Builder( DiscoverGame.this ).setIcon( android.R.drawable.ic_dialog_alert )
					.setTitle( "Page Load Error" ).setMessage( "Discovery requires a working internet connection. Please try again later." )
					.setNegativeButton( R.string.ok, null ).show();
		}

	}

    private class MyWebChromeClient extends WebChromeClient
	{

		/**
		 * Every console message the page writes goes to verifyImport, not only the one
		 * importPressed requests. A null message becomes the empty string, which DiscoverHelper
		 * reads as one empty row and so as having no game data.
		 */
		public boolean onConsoleMessage( ConsoleMessage msg )
		{
			String m = msg.message();

			if ( m == null )
			{
				m = "";
			}

			verifyImport( m );

			return true;
		}
	}

    /**
     * Checks stop at the first failure: fewer than two rows, then a first-row guid already live in
     * the database. Only after both pass is the user asked, and the import runs in the Yes
     * handler.
     */
    private void verifyImport( String m)
	{
		final DiscoverHelper helper = new DiscoverHelper( m );

		if ( !helper.hasGameData() )
		{
			new AlertDialog.Builder( DiscoverGame.this ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( R.string.no_game_data )
					.setMessage( R.string.no_game_data_message ).setNegativeButton( R.string.ok, null ).show();
			return;
		}

		if ( helper.gameExistsInDatabase() )
		{
			new AlertDialog.Builder( DiscoverGame.this ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( R.string.game_exists )
					.setMessage( R.string.game_exists_message ).setNegativeButton( R.string.ok, null ).show();
			return;
		}

		final DiscoverGame activity = this;

		new AlertDialog.Builder( DiscoverGame.this ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( R.string.confirm_import_game )
				.setMessage( R.string.confirm_import_game_message )
				.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						boolean b = helper.doImport();
						
						// doImport returns false only for fewer than two rows, and then no dialog
						// appears.
						if( b )
						{
							new AlertDialog.Builder( activity ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( "Import Complete" )
								.setMessage( "Successfully imported game." )
								.setNegativeButton( R.string.ok, null ).show();
						}
					}
				} ).setNegativeButton( R.string.no, null ).show();
	}
}
