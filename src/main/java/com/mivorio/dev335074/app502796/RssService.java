package com.mivorio.dev335074.app502796;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.feed.parser.FeedParseException;
import com.feed.parser.FeedParser;
import com.feed.parser.handler.ElementHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. Toasts must
 * therefore be posted back through a Handler.
 */
public class RssService extends IntentService
{
	// Service variables
	private long mChannelId = -1;
	private String mFeedUrl = "";

	// Parser set and parser count variables
	private static int mActiveParsersCount = 0;
	private FeedParserSet parserSet = new FeedParserSet();

	private WeakReference<android.os.Handler> handlerRef = null;
	private Handler handler = null; // keeps handlerRef's Handler alive as long as the service

	// Parser and feed writer
	private static FeedParser<FeedWriter> currentParser = null;
	private FeedWriter mWriter = null;

	public RssService()
	{
		super("RssService");
	}

    ////////////////////////////////////////////////////
    // Posts a toast to the UI thread
    ////////////////////////////////////////////////////
    private void showToast(String text) {
        if (handlerRef != null) {
            Handler handler;
            handler = handlerRef.get();
            if (handler != null) {
                handler.post(new ToastRunnable(text));
            }
        }
    }


    ////////////////////////////////////////////////////////////////
    // Displays a Toast with the specified message on the UI thread
    ////////////////////////////////////////////////////////////////
    final class ToastRunnable implements Runnable {
        String mText;

        public ToastRunnable(String text) {
            mText = text;
        }

        @Override
        public final void run() {
            Toast.makeText(RssService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }

    ////////////////////////////////////
    // Service create
    ////////////////////////////////////
	@Override
	public void onCreate() {
		super.onCreate();

        // onCreate runs on the main thread, so this Handler posts there. The handler field keeps it
        // for the service's whole life, so showToast always reaches the main thread.
        handlerRef = new WeakReference<Handler>(handler = new Handler());

	}

	@Override
	public void onDestroy() {
        if (currentParser != null) {
            currentParser.running = false;
            currentParser = null;
        }
		super.onDestroy();
	}
	
	////////////////////////////////////////////////
	// Main service code
	////////////////////////////////////////////////
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Extract the parameters from the intent bundle
		Bundle params = intent.getExtras();
		// Reset per intent so a previous intent's URL is not reused when there are no extras.
		mFeedUrl = "";
		if (params != null) {

            // Missing extras read as 0 or false.
            mChannelId = params.getLong("CHANNEL_ID");
            mFeedUrl = params.getString("URL");
            final boolean isMediaSupported = params.getBoolean("MEDIA_SUPPORT");
			final boolean doFlickrMode = params.getBoolean("FLICKR_ACTIVITY", false);

            // Tell the UI that the feed is starting
            SendProcessingNotification(mFeedUrl, true);

            // FEED_STARTING goes out for every intent, but FEED_PROCESSED only when this count
            // drops back to 0.
            mActiveParsersCount++;

            // Store the refresh date
            String refreshDate = DateUtils.now();
            // Captured before anything is written. With REMOVE_ITEMS_NOT_IN_FEED, rows of this
            // channel whose last_update is earlier than this value are deleted afterwards.
            String channelId = String.valueOf(mChannelId);
            // Set only when a parse runs to its end, so a failed run removes no items.
            boolean parsed = false;
            SharedPreferences lastRefreshDates = getSharedPreferences("com.mivorio.dev335074.app502796.RssRefreshDates",
                    Context.MODE_PRIVATE);
            if (lastRefreshDates != null) {
                final SharedPreferences.Editor editor = lastRefreshDates.edit();
                if (editor != null) {
                    editor.putString(channelId, refreshDate);
                    // commit() writes synchronously, which is acceptable here on the worker
                    // thread.
                    editor.commit();
                }
            }

            if (!doFlickrMode) {

                // Create the feed writer
                // Matches the host text anywhere in the URL. A null or empty URL gives false.
                final boolean isPinterest = (mFeedUrl != null && !mFeedUrl.equals("") && mFeedUrl.contains("www.pinterest.com"));
                mWriter = new FeedWriter(getContentResolver(), mChannelId, isMediaSupported, isPinterest);
                mWriter.begin();

                // Make remote call
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev335074.app502796)");
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams httpParams = httpclient.getParams();

				try {
					HttpGet httpget = new HttpGet(mFeedUrl);
					// The timeout is in milliseconds, so reads wait up to 10 seconds.
					httpParams.setParameter("http.socket.timeout", 10000);
					httpParams.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev335074.app502796)");
                    // Feed mode follows redirects; the other branch turns them off.
                    HttpClientParams.setRedirecting(httpParams, true);

					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					InputStream instream = entity.getContent();

					// If the response is compressed with gzip, then unzip
					final Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						instream = new GZIPInputStream(instream);
					}
					
	   		        // Parser code
		            PushbackInputStream pushPullStream = null;
	        		try {

	     		        // Create an InputStream whose skip() keeps going until the requested count is skipped
	        		    InputStream skippingInputStream = new SkippingInputStream(instream);

	     		        // Make the InputStream "pushable" (so that we can pull back certain feed types, i.e. RSS, RDF etc)
	    		        pushPullStream = new PushbackInputStream(skippingInputStream, 1024);
	    		        
	    		        byte[] bytes = new byte[1024];
	    		        // A single read may return fewer than 1024 bytes. Only what it delivers is
	    		        // checked for root tags.
	    		        int readCount = pushPullStream.read(bytes);
	    		        String feedXml = new String(bytes);
	    		        boolean hasRdf = feedXml.contains("<rdf:RDF");
	    		        boolean hasAtom = feedXml.contains("<feed");
	    		        boolean hasRss = feedXml.contains("<rss");
	    		        
	    		        // Push the skimmed bytes back so the parser sees the whole feed
			            if (readCount > 0) {
			                // read returns -1 at end of stream, so bytes are pushed back only when
			                // some were read.
			                pushPullStream.unread(bytes, 0, readCount);
			            }
	    		        // Couldn't tell type of feed so try parsing as RSS and Atom
			            if (!hasRdf && !hasAtom && hasRss == false) {
			            	// With no root tag recognised, both RSS and Atom handlers are tried.
			            	hasRss = true;
			            	hasAtom = true;
			            }

			             ArrayList<ElementHandler> parsers = new ArrayList<ElementHandler>();

			            if (hasRdf) {
			                // RDF (RSS v1)
			                parserSet.addParsers(parsers, new FeedParserSet.RdfFormat(), isMediaSupported, true);
                            parserSet.addParsers(parsers, new FeedParserSet.RdfSecondaryFormat(), isMediaSupported, true);
		                }
		                // RSS
		                if (hasRss) {
		                    parserSet.addParsers(parsers, new FeedParserSet.RssFormat(isMediaSupported), isMediaSupported, true);
		                }
		                if (hasAtom) {
                            parserSet.addParsers(parsers, new FeedParserSet.AtomFormat(), isMediaSupported, true);
                        }

                        // Create the parser object
                        currentParser = new FeedParser<FeedWriter>(parsers.toArray(new ElementHandler[parsers.size()]));
                        currentParser.parse(pushPullStream, mWriter);
                        parsed = true;
                                   		        	        	            
	    	        } catch (FeedParseException e) {

                        // Only parse errors and the request and I/O errors below raise a toast.
                        showToast(getString(R.string.error_parsing_xml));

	    	        } catch(RuntimeException e2){

                    } finally {
                        if (pushPullStream != null) {
                            pushPullStream.close();
                        }
                        instream.close();
	        		}
	        		
				} catch (UnknownHostException e) {
					// This catch must stay before IOException, its superclass, or the code will
					// not compile.
					showToast(getString(R.string.unable_to_resolve_host));
			    } catch (IOException e) {
			    	showToast(e.getMessage());
			    } catch (IllegalArgumentException e) {
			    	showToast(e.getMessage());
			    } catch (IllegalStateException e) {
			        showToast(getString(R.string.invalid_url_unable_to_process_data));
			    }
			    httpclient.getConnectionManager().shutdown();

            } else {

                // This branch has no format sniffing and no SkippingInputStream. It turns media
                // on, sets Pinterest off and uses RSS handlers only.
                mWriter = new FeedWriter(getContentResolver(), mChannelId, true, false);
                mWriter.begin();

                // Make remote call
                System.setProperty("httpclient.useragent", "com.mivorio.dev335074.app502796");
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams httpParams = httpclient.getParams();

                try {
                    HttpGet httpget = new HttpGet(mFeedUrl);
                    httpParams.setParameter("http.socket.timeout", 10000);
                    // Redirects are not followed in this mode.
                    HttpClientParams.setRedirecting(httpParams, false);

                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();

                    // If the response is compressed with gzip, then unzip
                    final Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }

                    // Parser code
                    PushbackInputStream pushPullStream = null;
                    try {

                        // Make the InputStream "pushable" (so that we can pull back certain feed types, i.e. RSS, RDF etc)
                        pushPullStream = new PushbackInputStream(instream, 1024);

                        ArrayList<ElementHandler> parsers = new ArrayList<ElementHandler>();
                        // The last argument here is false, while the feed branch passes true.
                        parserSet.addParsers(parsers, new FeedParserSet.RssFormat(true), true, false);

                        // Create the parser object
                        currentParser = new FeedParser<FeedWriter>(parsers.toArray(new ElementHandler[parsers.size()]));
                        currentParser.parse(pushPullStream, mWriter);
                        parsed = true;

                    } catch (FeedParseException e) {
                        showToast(getString(R.string.error_parsing_xml));
                    } catch (RuntimeException e2) {

                    } finally {
                        if (pushPullStream != null) {
                            pushPullStream.close();
                        }
                        instream.close();
                    }

                } catch (UnknownHostException e) {
                    showToast(getString(R.string.unable_to_resolve_host));
                } catch (IOException e) {
                    showToast(e.getMessage());
                } catch (IllegalArgumentException e) {
                    showToast(e.getMessage());
                } catch (IllegalStateException e) {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
                httpclient.getConnectionManager().shutdown();
            }
	        // Ensure changes are committed
	        mWriter.commit();
		
	        // Decrement the active parsers count
	        mActiveParsersCount--;

	        // If the flag is set then remove any items no longer present in the current feed
            if (parsed && params.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                // Remove items from the database that weren't updated by this refresh
                getContentResolver().delete(FeedContract.FeedColumns.CONTENT_URI, "channel_id= ? AND last_update < ?",
                        new String[]{String.valueOf(mChannelId), refreshDate});
            }

            // If that was the last thread then notify
            if (mActiveParsersCount == 0) {

                // Tell the UI that the feed has been processed
                SendProcessingNotification(mFeedUrl, false);
            }

	        // Cleared after this intent so onDestroy finds no finished parser to stop.
	        if (currentParser != null) {
	        	currentParser = null;
	        }
	    }		
	}

    ////////////////////////////////////////////////////////////////////////
    // Send a broadcast to notify the activity that a feed is being processed
    ////////////////////////////////////////////////////////////////////////
    private void SendProcessingNotification(String feedUrl, boolean starting) {
        // Receivers tell start from finish by the action, and also get the URL and the STARTING
        // flag as extras.
        Intent feedIntent = new Intent();
        if (starting) {
            feedIntent.setAction("com.mivorio.dev335074.app502796.intent.action.FEED_STARTING");
        } else {
            feedIntent.setAction("com.mivorio.dev335074.app502796.intent.action.FEED_PROCESSED");
        }
        feedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        feedIntent.putExtra("URL", feedUrl);
        feedIntent.putExtra("STARTING", starting);
        sendBroadcast(feedIntent);
    }

    /*
	 * InputStream whose skip() reads a byte when the underlying stream skips nothing
	 */
	static final class SkippingInputStream extends FilterInputStream {
	    public SkippingInputStream(InputStream in) {
	        super(in);
	    }

	    /**
	     * For example, skip(5): in.skip gives 3, then 0, so one byte is read (total 4), then
	     * in.skip gives 1 (total 5). Less than length is returned only at end of stream. A length
	     * of 0 or less returns 0.
	     */
	    @Override
	    public final long skip(long length) throws IOException {
	        long bytesSkipped = 0;
	        while (bytesSkipped < length) {
	            long n = in.skip(length - bytesSkipped);
	            if (n == 0) {
	                // read() goes through the wrapped stream, so a read byte counts as one
	                // skipped.
	                if (read() < 0)
	                    break;
	                n = 1;
	            }

	            bytesSkipped += n;
	        }
	        return bytesSkipped;
	    }
	}

}
