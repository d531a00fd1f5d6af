/*
 * Hosts the main category grid and keeps the app-wide card list and paid state in the MyProperties
 * singleton. onCreate builds four categories for the grid and starts in-app billing. If the shared
 * card list is empty, it loads the bundled cards XML into it. It then sets up the rate prompt and
 * compares the stored cards version with a remote version file. A background task reads that file;
 * when it announces a newer version, the task downloads and parses the XML and replaces the shared
 * card list. Results from the inventory query or from a purchase call setupForVIPUsers, which
 * marks the user paid and rebuilds the options menu so the upgrade item disappears.
 */
package com.galleto.arenaassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galleto.arenaassistant.UI.CategoryClickListener;
import com.galleto.arenaassistant.UI.CategoryGridView;
import com.galleto.arenaassistant.domain.Card;
import com.galleto.arenaassistant.domain.Cards;
import com.galleto.arenaassistant.domain.Category;
import com.galleto.arenaassistant.util.IabHelper;
import com.galleto.arenaassistant.util.IabResult;
import com.galleto.arenaassistant.util.Inventory;
import com.galleto.arenaassistant.util.Purchase;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.tjeannin.apprate.AppRate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends ActionBarActivity implements CategoryClickListener  {
    List<Category> mCategories;
    private Menu mMenu;
    /**
     * Filled from the remote version file by getLatestCardVersionAndUrl; it stays 0 when no line
     * parses, and then no download happens.
     */
    private int latestCardsVersion = 0;
    private String latestCardsXMLUrl = "";
    private int currentLocalCardsVersion = 0;
    /**
     * Version of the bundled raw cards XML; the stored version is always raised to at least this
     * value.
     */
    private int currentBuildCardsVersion = 7;
    private String cardsXMLVersionKey = "cardsXMLVersion";
    /**
     * Fetched on every onCreate; its contents decide whether a newer cards XML is downloaded.
     */
    private String cardsInfoAPIRequestURL = "https://onedrive.live.com/download?resid=YOUR_RESOURCE_ID&authkey=YOUR_AUTH_KEY&ithint=file%2ctxt";
    private String readXMLfromDownloadKey = "readXMLfromDownload";
    private File cardsFile;
    private String DOWNFILE = "cards.xml";

    IabHelper mHelper;
    private static final String TAG = "InAppBilling";
    static final String ITEM_SKU = "noads";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        createMainCategories();

        CategoryGridView gridView = (CategoryGridView) findViewById(R.id.categoryGridViewMainPage);
        gridView.setCategories(mCategories);
        gridView.setOnCategoryClickListener(this);

        // Runs before the version check, so the bundled cards are in place at once and a later
        // download can only replace them.
        InitializeMyApplication();

        InitializeAppRate();

        getLatestCardXMLVersion();
    }

    private void getLatestCardXMLVersion() {
        // Get Saved value for local xml version
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // A missing key reads as 0, which marks the first launch.
        currentLocalCardsVersion = sharedPref.getInt(cardsXMLVersionKey,0);
        // On first launch the build version is stored, but currentLocalCardsVersion stays 0 here;
        // the check below then raises it.
        if(currentLocalCardsVersion == 0) {
            editor.putInt(cardsXMLVersionKey, currentBuildCardsVersion);
            editor.putBoolean(readXMLfromDownloadKey, false);
            editor.commit();
        }

        // An older stored version, such as 5, is raised to 7. A remote version must therefore
        // exceed the bundled one to start a download: a remote 8 does, a remote 7 does not.
        if(currentLocalCardsVersion < currentBuildCardsVersion) {
            currentLocalCardsVersion = currentBuildCardsVersion;
            editor.putInt(cardsXMLVersionKey, currentBuildCardsVersion);
            editor.putBoolean(readXMLfromDownloadKey, false);
            editor.commit();
        }

        CardsXMLVersionDownloader cardsXMLVersionDownloader = new CardsXMLVersionDownloader();
        // The network work runs in an AsyncTask off the main thread, and onCreate returns without
        // waiting for it.
        cardsXMLVersionDownloader.execute();
    }

    /**
     * Downloads the version file and, when needed, the new cards XML, all inside doInBackground;
     * its only lasting output is the write to MyProperties.mAllCards.
     */
    private class CardsXMLVersionDownloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            try {
                URL url = new URL(cardsInfoAPIRequestURL);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));


                String inputLine;

                // Each line has the form "<version>|<cards xml url>"
                try {
                    // Every line is parsed, and later valid lines overwrite earlier ones, so the
                    // last valid line sets both the version and the URL.
                    while ((inputLine = in.readLine()) != null) {
                        getLatestCardVersionAndUrl(inputLine);
                    }
                } finally {
                    in.close();
                }

                // With a local version of 7, a remote line "8|url" starts a download. A remote 7,
                // or a file with no valid line, leaves the current cards in place.
                if (latestCardsVersion > currentLocalCardsVersion) {
                    cardsFile = new File(getBaseContext().getCacheDir(), DOWNFILE);

                    cardsFile.deleteOnExit();


                    URLConnection connection = new URL(latestCardsXMLUrl).openConnection();
                    connection.connect();

                    InputStream is = connection.getInputStream();
                    if (is == null) {
                        Log.e(TAG, "Unable to create InputStream for mediaUrl: " + url);
                    }

                    StringBuilder xmlBuilder = new StringBuilder();
                    String line = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    try {
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, so line breaks are dropped
                            // before parsing.
                            xmlBuilder.append(line);
                        }
                    } catch (IOException e) {
                        // A download that breaks midway is not parsed; the current cards stay.
                        e.printStackTrace();
                        return null;
                    } finally {
                        br.close();
                    }

                    XStream xStream = createCardsXStream();
                    // Removes byte-order marks, which would otherwise sit in front of the XML and
                    // disturb parsing.
                    String newOnlineXML = xmlBuilder.toString().replace("\uFEFF", "");

                    xStream.processAnnotations(new Class[]{Cards.class, Card.class});
                    //parse method is invoked directly on the XStream object,
                    //passing the string of xml as the argument:
                    Cards cards = (Cards) xStream.fromXML(newOnlineXML);
                    // Written from the background thread; it swaps in a whole new list reference
                    // rather than editing the existing list.
                    MyProperties.getInstance().mAllCards = cards.cards;
                    Log.d("readxml", "Get all cards from online");
                }
            } catch (MalformedURLException me) {
                me.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (XStreamException e) {
                // Parse errors land here, including XML that names a type createCardsXStream does
                // not allow; the previous card list stays as it was.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private void InitializeAppRate() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("Would you be kind giving us positive review?")
                .setPositiveButton("Generous Yes", null)
                .setNegativeButton("Cruelly No", null)
                .setNeutralButton("Later", null);

        // Thresholds of 2 launches and 3 days gate the rate prompt, which uses the custom dialog
        // built above.
        new AppRate(this)
                .setMinLaunchesUntilPrompt(2)
                .setMinDaysUntilPrompt(3)
                .setCustomDialog(builder)
                .init();
    }

    private void InitializeMyApplication() {
        String base64EncodedPublicKey = getResources().getString(R.string.api_key);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    // The inventory is queried only after setup succeeds; a failed setup leaves
                    // the paid state unchanged.
                    mHelper.queryInventoryAsync(mReceivedInventoryListener);

                }
            }
        });

        MyProperties myProperties = MyProperties.getInstance();
        // Initialize mAllCards
        if (myProperties.mAllCards.size() < 1) {
            // The bundled XML is loaded only when the shared list is empty, so a list already held
            // in this process is kept.
            MyProperties.getInstance().mAllCards = getAllCards();
        }
    }

    public void setupForVIPUsers() {
        MyProperties.getInstance().isPaid = true;
        // Causes onPrepareOptionsMenu to run again, and it hides the upgrade item now that isPaid
        // is true.
        invalidateOptionsMenu();
    }

    public List<Card> getAllCards() {

        // Reads the bundled cards XML. Unlike the download path, an exception thrown by fromXML is
        // not caught here and reaches the caller.
        InputStream is = getResources().openRawResource(R.raw.cards);

        StringBuilder xmlBuilder = new StringBuilder();
        String line = "";
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = br.readLine()) != null) {
                xmlBuilder.append(line);
            }
            // close sits inside the try, so an IOException while reading skips it, and whatever
            // text was read so far is still parsed.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        XStream xStream = createCardsXStream();
        String newLocalXML = xmlBuilder.toString().replace("\uFEFF", "");

        // Registers the XStream annotations declared on Cards and Card so their element mappings
        // apply during fromXML.
        xStream.processAnnotations(new Class[] {Cards.class, Card.class});
        //parse method is invoked directly on the XStream object,
        //passing the string of xml as the argument:
        Cards cards = (Cards) xStream.fromXML(newLocalXML);
        Log.d("readXML", "Get all cards from local XML");

        return cards.cards;

    }

    /**
     * Builds a parser that starts by denying every type. It then allows null, primitives, arrays,
     * any Collection subtype, and the Cards, Card and String classes. XML that names any other
     * class makes fromXML throw an XStreamException.
     */
    private XStream createCardsXStream() {
        XStream xStream = new XStream();
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypes(new Class[] {Cards.class, Card.class, String.class});
        return xStream;
    }

    /**
     * The link strings given here are the keys matched in onCategoryClicked, so the two must
     * change together.
     */
    private void createMainCategories() {
        mCategories = new ArrayList<>();

        Category newArena = new Category(getString(R.string.new_arena_title),
                getResources().getDrawable(R.drawable.newarena),
                "newArena");

        Category arenaRecords = new Category(getString(R.string.arena_records_title),
                getResources().getDrawable(R.drawable.arenarecords),
                "arenaRecords");

        Category videos = new Category(getString(R.string.online_videos_title),
                getResources().getDrawable(R.drawable.onlinevideos),
                "onlineVideos");

        Category basicGuide = new Category(getString(R.string.help_category_title),
                getResources().getDrawable(R.drawable.basicguide),
                "basicGuide");

        mCategories.add(newArena);
        mCategories.add(arenaRecords);
        mCategories.add(videos);
        mCategories.add(basicGuide);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyProperties myProperties = MyProperties.getInstance();

        if(myProperties.isPaid == true) {
            // Uses the menu stored by onCreateOptionsMenu to hide the upgrade action for paid
            // users.
            mMenu.findItem(R.id.action_become_vip).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so onPrepareOptionsMenu and later calls can reach the inflated items.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnVal = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_become_vip :
                BecomeVIPMenuItemClicked();
                break;
            case R.id.action_contact_us:
                ContactUSMenuItemClicked();
                break;
            default:
                // Unhandled ids go to the superclass, and its return value is passed back.
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    private void ContactUSMenuItemClicked() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));

        startActivity(Intent.createChooser(emailIntent, "Please let us know your feedback"));
    }

    private void BecomeVIPMenuItemClicked() {
        final MaterialDialog mMaterialDialog = new MaterialDialog(this)
                .setTitle(R.string.upgrade_to_vip_title)
                .setMessage(R.string.purchaseMessageOnMain);

        mMaterialDialog.setPositiveButton("Upgrade To VIP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase();
                mMaterialDialog.dismiss();
            }
        });

        mMaterialDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    private void makePurchase() {
        // Request code 10001 tags the billing result that onActivityResult hands to mHelper; the
        // outcome reaches mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001,
                mPurchaseFinishedListener, "mypurchasetoken");
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
            }
            else {
                // does the user have the premium upgrade?
                if (inventory.hasPurchase(ITEM_SKU)) {
                    // Unlocks VIP when the queried inventory already holds ITEM_SKU, so an earlier
                    // purchase is restored at startup.
                    setupForVIPUsers();
                    invalidateOptionsMenu();
                }
            }
        }
    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isSuccess()) {
                // A successful consume clears the shared paid flag, so VIP features lock again in
                // this process.
                MyProperties.getInstance().isPaid = false;
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
        = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase)
        {
            // On failure the paid state is unchanged and purchase is not read.
            if (result.isFailure()) {
                return;
            }
            else if (purchase.getSku().equals(ITEM_SKU)) {
                setupForVIPUsers();
            }
        }
    };

    /**
     * Billing results come back as activity results. mHelper claims the ones from its purchase
     * flow, and the rest go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection when the activity is destroyed.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public void onCategoryClicked(Category category) {
        // A string switch compares with equals, so a link outside these four cases opens nothing.
        switch (category.getLink()) {
            case "newArena":
                Intent intent = new Intent(this, SelectHeroActivity.class);
                startActivity(intent);
                break;
            case "arenaRecords":
                Intent arenaIntent = new Intent(this, ArenaRecordsActivity.class);
                startActivity(arenaIntent);
                break;
            case "onlineVideos":
                Intent videosIntent = new Intent(this, OnlineVideosActivity.class);
                startActivity(videosIntent);
                break;
            case "basicGuide":
                Intent basicGuideIntent = new Intent(this, BasicGuideActivity.class);
                startActivity(basicGuideIntent);
                break;
        }
    }

    private void getLatestCardVersionAndUrl(String vString) {
        // Splits at the first "|", so a URL that contains further "|" characters keeps them.
        int index = vString.indexOf("|");
        // Skip lines without a separator or a numeric version instead of crashing the background
        // task; a byte-order mark or spaces around the version are allowed.
        if (index < 0) {
            return;
        }
        try {
            // A line " 8|u" gives version 8 and URL "u". A line "x|u" throws, returns early and
            // keeps both previous values.
            latestCardsVersion = Integer.parseInt(vString.substring(0, index).replace("\uFEFF", "").trim());
        } catch (NumberFormatException e) {
            return;
        }
        // The URL is taken as-is, without trimming. It is set only after the version has parsed,
        // so the version and the URL always come from the same line.
        latestCardsXMLUrl = vString.substring(index + 1, vString.length());
    }
}
