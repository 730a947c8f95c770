/*
 * Robolectric tests that drive the app's contacts screens through simulated taps: the hub, the
 * directory search, the person card and the group selection screen. Requests are answered by the
 * HTTP server object from AppHost, and a PhoneBook provider registered under the contacts
 * authority records every contact, data row and group the app writes. setUp resets the static
 * session fields and installs a fresh PhoneBook for each test. Each helper clicks a view, takes
 * the activity that started next from AppHost, and runs pending services so that replies arrive
 * before the test asserts on views, toasts, dialogs or the recorded rows.
 */
package aa2.network2.hrmsmobileapp2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import activity.MainActivity;
import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Taken from AppHost for each test; tests change its routes or employee list, or stop it so
     * that pending requests fail.
     */
    private HrmsServer server;
    /**
     * Assertions read this provider's maps and helpers directly instead of querying through a
     * resolver.
     */
    private PhoneBook phoneBook;

    @Before
    public void setUp() {
        server = AppHost.server();
        // Registering under ContactsContract.AUTHORITY sends the app's resolver calls on contacts
        // URIs to this in-memory provider.
        phoneBook = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // The session fields are static, so resetting them here keeps one test's user, group title
        // or cached photo out of the next test.
        session.EmpId = "100002";
        session.UserAccount = "malee.s";
        session.Contact_GroupTitle = "";
        session.Contact_Photo = null;
    }

    /** The main screen's menu, "Directory": the contacts hub. */
    private DoubleAContactMenu openHub() {
        // Menu item 5 of the toolbar is taken to open the hub; the cast at the return throws
        // ClassCastException if something else starts.
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(5, 0);
        return (DoubleAContactMenu) AppHost.launchNext();
    }

    /**
     * Runs services after the click so that any request the click sends gets its reply before the
     * test continues; returning the screen lets calls chain, as in tap(tap(x, a), b).
     */
    private static <T extends Activity> T tap(T screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.runServices();
        return screen;
    }

    private static void tapRow(ListView list, int position) {
        // Builds a fresh row view for the position and passes the position as both position and
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.runServices();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the app's worker threads run until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, sleeping so background threads progress
        // and idling the main looper so their posted results are delivered; the final assertion
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The directory search, from the hub, with this text searched for. */
    private AaContact search(String text) {
        // The hub's first menu entry opens the directory search screen.
        openHub().findViewById(R.id.txtMenu1).performClick();
        AaContact search = (AaContact) AppHost.launchNext();
        AppHost.runServices(); // the page visit's reply arrives before any search
        ((EditText) search.findViewById(R.id.txtSearch)).setText(text);
        return tap(search, R.id.btSearch);
    }

    /**
     * The row tap starts the card, and runServices delivers the reply to the card's own detail
     * request.
     */
    private static AaContactInfo openCard(ListView list, int position) {
        tapRow(list, position);
        AaContactInfo card = (AaContactInfo) AppHost.launchNext();
        AppHost.runServices();
        return card;
    }

    /**
     * Returns an empty string when no dialog exists, when the latest one is not an
     * android.app.AlertDialog, or when it has been dismissed, so tests can assert "" to mean that
     * no message is on screen.
     */
    private static String latestDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    @Test
    public void directorySearchOpensTheCardWhoseNumbersCanBeCalled() {
        // The search text is expected to match exactly one employee, 100002.
        ListView list = search("malee").findViewById(R.id.listView1);
        // Opening the search screen records a page visit made up of the screen name and the
        // signed-in employee id.
        assertTrue(server.pageVisits.contains("AaContact 100002"));
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txtEmpName);
        assertEquals("มาลี สุขใจ", name.getText().toString());

        AaContactInfo card = openCard(list, 0);
        assertEquals("100002", text(card, R.id.txtEmpID));
        assertEquals("มาลี สุขใจ", text(card, R.id.txtEmpName));
        assertEquals("HR Officer", text(card, R.id.txtPosition));
        assertEquals("Human Resources", text(card, R.id.txtDepartment));
        assertEquals("malee.s@example.com", text(card, R.id.txtEmail2));
        // A BitmapDrawable shows that the reply's photo was decoded and set on the card.
        assertTrue(((ImageView) card.findViewById(R.id.imgContact)).getDrawable() instanceof BitmapDrawable);

        // With CALL_PHONE granted, the call path is not stopped by a permission request, so both
        // taps start an activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.txtMobile2).performClick();
        assertEquals(Uri.parse("tel:021234502"), shadowOf(card).getNextStartedActivity().getData());
        card.findViewById(R.id.txtPersonMobile2).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0811111102"), call.getData());
    }

    @Test
    public void aPersonWhoseReplyHasNoPhotoFieldIsListedAndOpened() {
        // The reply carries only an id, names and two numbers, with no photo or other fields, and
        // the list and the card must still work with it.
        server.route("/ws/api/HRMSMobile/GetEmployeeInfoWithImage", r -> "[{\"EmpId\":\"100002\",\"FNameT\":\"มาลี\","
                + "\"LNameT\":\"สุขใจ\",\"Phone\":\"021234502\",\"PERSONAL_MOBILE\":\"0811111102\"}]");
        ListView list = search("malee").findViewById(R.id.listView1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txtEmpName);
        assertEquals("มาลี สุขใจ", name.getText().toString());
        tapRow(list, 0);
        assertTrue(AppHost.launchNext() instanceof AaContactInfo);
    }

    @Test
    public void aCardLeftAndTakenUpBeforeItsReplyHandlesItOnce() {
        ListView list = search("malee").findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.launchNext();
        AppHost.leaveAndReturn(); // the permission question comes to the front before the reply
        // Stopping the server makes the pending request fail once services run.
        server.stop();
        // The count taken before the reply lets the test check that exactly one more toast
        // appears, so the failure is handled once despite the pause and resume.
        int toasts = ShadowToast.shownToastCount();
        AppHost.runServices();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error21 : "));
    }

    @Test
    public void theCardIsSavedToThePhoneBookWithItsPhotoAndGroups() {
        AaContactInfo card = openCard((ListView) search("Preecha").findViewById(R.id.listView1), 0);

        card.findViewById(R.id.buttonAddContact).performClick();
        assertEquals("Saving Contact complete !", latestDialogMessage());
        // The saved display name joins the person's name, the employee id and the group label with
        // underscores.
        String saved = "ปรีชา แก้วกล้า_100003_Employee";
        assertEquals(Arrays.asList(saved), phoneBook.names());
        assertEquals("021234503", phoneBook.value(saved, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER));
        assertEquals("preecha.k@example.com", phoneBook.value(saved, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.DATA));
        // The organization row's company column holds the company code.
        assertEquals("EC01", phoneBook.value(saved, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY));
        assertNotNull(phoneBook.value(saved, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO));
        // The one saved contact is a member of both the per-kind group and the common group.
        assertEquals(Arrays.asList(saved), phoneBook.inGroup("Double A Contact Employee"));
        assertEquals(Arrays.asList(saved), phoneBook.inGroup("Double A Contact"));

        // saving again replaces the contact, in the same groups
        card.findViewById(R.id.buttonAddContact).performClick();
        // A second save removes the contact by its display name and writes it again, so there is
        // still one name, and the groups are found by title rather than created a second time,
        // leaving two.
        assertEquals(Arrays.asList(saved), phoneBook.names());
        assertEquals(2, phoneBook.groups.size());
    }

    @Test
    public void contactsThePhoneBookRefusesAreNotReportedSaved() throws Exception {
        AaContactInfo card = openCard((ListView) search("Preecha").findViewById(R.id.listView1), 0);
        // From here on, every insert throws SQLiteFullException.
        phoneBook.full = true;
        card.findViewById(R.id.buttonAddContact).performClick();
        // No completion dialog is shown after the refused save.
        assertEquals("", latestDialogMessage());

        // The saves for a whole list run on a worker thread, hence the waitFor below.
        tap(tap(openContactSelect(), R.id.buttonGroupB1), R.id.buttonSaveAllContact);
        waitFor(() -> "Unable to Create Contact ".equals(latestDialogMessage()));
        // The hub's second menu entry runs a sync; this assertion expects the refused insert's
        // toast to be the latest one shown.
        tap(openHub(), R.id.txtMenu2);
        assertEquals("Unable to Create Contact ", ShadowToast.getTextOfLatestToast());
        // No raw contact was stored, since each insert was refused before an id was taken.
        assertEquals(0, phoneBook.names().size());
    }

    @Test
    public void searchesThatFindNobodySaySo() {
        ListView list = search("nobody").findViewById(R.id.listView1);
        // An empty search is reported by a toast and leaves the list empty.
        assertEquals("No Record ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        ContactSelect select = openContactSelect();
        ((EditText) select.findViewById(R.id.editTextSearchContact)).setText("nobody");
        tap(select, R.id.buttonSearchContact);
        // The selection screen reports an empty search in a dialog instead.
        assertEquals("Search not found", latestDialogMessage());
    }

    /**
     * The hub's fifth menu entry opens the selection screen; runServices delivers its page visit
     * and its first load.
     */
    private ContactSelect openContactSelect() {
        openHub().findViewById(R.id.txtMenu5).performClick();
        ContactSelect select = (ContactSelect) AppHost.launchNext();
        AppHost.runServices();
        return select;
    }

    /**
     * Reads the screen's personItems field directly, so the order is the order in which the screen
     * holds the people.
     */
    private static List<String> people(ContactSelect select) {
        List<String> ids = new ArrayList<String>();
        for (ContactSelect.PersonItem p : select.personItems) ids.add(p.idemp);
        return ids;
    }

    @Test
    public void eachColourListIsSavedToThePhoneBookAndDeletedAgain() throws Exception {
        ContactSelect select = openContactSelect();
        assertTrue(server.pageVisits.contains("ContactSelect 100002"));
        // Each colour button replaces the person list with that group's members, in the listed
        // order.
        assertEquals(Arrays.asList("100002"), people(tap(select, R.id.buttonGroupCEO)));
        assertEquals(Arrays.asList("100003", "100004"), people(tap(select, R.id.buttonGroupGreen)));
        assertEquals(Arrays.asList("100006"), people(tap(select, R.id.buttonGroupBlack)));
        assertEquals(Arrays.asList("100001", "100005"), people(tap(select, R.id.buttonGroupB1)));

        // the rows show the persons' photos, fetched one by one
        ListView list = select.findViewById(R.id.listViewContactSelectPerson);
        // Advancing the clock by 100 ms lets the list lay out its rows, and each visible row
        // starts fetching its photo.
        AppHost.advance(Duration.ofMillis(100));
        assertEquals("Somchai Jaidee", ((TextView) list.getChildAt(0).findViewById(R.id.textViewSearchItemHeader)).getText().toString());
        ImageView photo = list.getChildAt(1).findViewById(R.id.imageViewSearchItem);
        // A RoundImage drawable shows that the fetched photo reached the second row.
        waitFor(() -> photo.getDrawable() instanceof RoundImage);

        // a card looked at before the save lends its photo to none of the group
        openCard(list, 1);
        tap(select, R.id.buttonSaveAllContact);
        waitFor(() -> "Saving Contact complete !".equals(latestDialogMessage()));
        // Display names for colour groups end with the group label, for example _BLUE.
        assertEquals(Arrays.asList("Somchai Jaidee_100001_BLUE", "Wichai Promma_100005_BLUE"), phoneBook.names());
        assertEquals(phoneBook.names(), phoneBook.inGroup("Acme Contact BLUE"));
        assertEquals("0891000005", phoneBook.value("Wichai Promma_100005_BLUE",
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER));
        assertNull(phoneBook.value("Somchai Jaidee_100001_BLUE", CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO));

        // Deletion asks for confirmation first; the positive button confirms it, and idling the
        // looper delivers the result dialog.
        tap(select, R.id.buttonDeleteContact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delete Group Contact complete !", latestDialogMessage());
        assertEquals(0, phoneBook.names().size());
    }

    @Test
    public void everyoneIsSavedToThePhoneBookWhenTheAppsOwnStoreFails() throws Exception {
        // mkdirs returns true only if it created the directory, so the assertion also checks that
        // no database file was there before; the directory stays in place for the rest of the
        // test.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("VipMyDatabase").mkdirs()); // cannot be opened
        ContactSelect select = openContactSelect();
        ((EditText) select.findViewById(R.id.editTextSearchContact)).setText("example");
        tap(select, R.id.buttonSearchContact);
        tap(select, R.id.buttonSaveAllContact);
        waitFor(() -> "Saving Contact complete !".equals(latestDialogMessage()));
        assertEquals(6, phoneBook.inGroup("Acme Contact Employee").size());
        // The toast reports that the app's own store failed, while the phone book save still
        // completes.
        assertEquals("Insert Employee Data Failed.", ShadowToast.getTextOfLatestToast());

        // A colour list is saved next, and its contacts must also reach the phone book despite the
        // broken store.
        tap(tap(select, R.id.buttonGroupB1), R.id.buttonSaveAllContact);
        waitFor(() -> "Saving Contact complete !".equals(latestDialogMessage()));
        assertEquals(Arrays.asList("Somchai Jaidee_100001_BLUE", "Wichai Promma_100005_BLUE"), phoneBook.inGroup("Acme Contact BLUE"));
        assertEquals("Not found Data!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosOfAListLeftBeforeTheyArriveGoToNoneOfTheNextList() {
        // Overriding the executor queues each AsyncTask's work in this list instead of running it,
        // so the test decides when and in what order photos arrive.
        List<Runnable> downloads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ContactSelect select = tap(openContactSelect(), R.id.buttonGroupB1);
        AppHost.advance(Duration.ofMillis(100)); // the rows are drawn and ask for their photos
        // first counts the downloads queued for the B1 rows; later entries belong to the green
        // list.
        int first = downloads.size();
        assertTrue(first > 0);
        tap(select, R.id.buttonGroupGreen);
        AppHost.advance(Duration.ofMillis(100));
        // The green list's downloads run first, then the B1 list's downloads run after it, so any
        // late result that leaked into the current list would replace a correct photo.
        for (int i = first; i < downloads.size(); i++) downloads.get(i).run();
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable late : downloads.subList(0, first)) late.run(); // the first list's photos come last
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("100003", "100004"), people(select));
        for (ContactSelect.PersonItem p : select.personItems) {
            // Each current person's imageString must equal the server's photo for that same id;
            // the id is the assertion message.
            assertTrue(p.idemp, server.employees.photo(server.employees.byId(p.idemp)).equals(p.imageString));
        }
    }

    @Test
    public void browsingHoldingCompanyAndDepartmentListsItsPeople() {
        // Finding by organization first lists two holdings.
        ContactSelect select = tap(openContactSelect(), R.id.buttonFindOrganization);
        ListView holdings = select.findViewById(R.id.listViewContactSelectHolding);
        assertEquals(2, holdings.getAdapter().getCount());
        tapRow(holdings, 0);
        ListView companies = select.findViewById(R.id.listViewContactSelectCompany);
        // Company rows read as the code, a colon with spaces, then the name.
        TextView company = companies.getAdapter().getView(1, null, companies).findViewById(R.id.textViewCompanyName);
        assertEquals("EC02 : บริษัท เอ็กแซมเปิลคอร์ป ดิจิทัล จำกัด", company.getText().toString());
        tapRow(companies, 0);
        ListView departments = select.findViewById(R.id.listViewContactSelectDepartment);
        // The first company lists three departments, and its second department holds one person.
        assertEquals(3, departments.getAdapter().getCount());
        tapRow(departments, 1);
        assertEquals(Arrays.asList("100003"), people(select));

        // back one level, and down again to the person's card
        tap(select, R.id.buttonBack);
        assertEquals(android.view.View.VISIBLE, departments.getVisibility());
        tapRow(departments, 0);
        assertEquals(Arrays.asList("100001", "100002"), people(select));
        // Row 1 of the first department is employee 100002.
        AaContactInfo card = openCard((ListView) select.findViewById(R.id.listViewContactSelectPerson), 1);
        assertEquals("มาลี สุขใจ", text(card, R.id.txtEmpName));
    }

    @Test
    public void searchCleansTheTextAndOpensTheCardOfAFoundPerson() {
        ContactSelect select = openContactSelect();
        EditText field = select.findViewById(R.id.editTextSearchContact);
        // The hyphen is stripped from the search text and the field is updated to show the cleaned
        // text.
        field.setText("wi-chai");
        tap(select, R.id.buttonSearchContact);
        assertEquals("wichai", field.getText().toString());
        assertEquals("Search found 1 records", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("100005"), people(select));

        AaContactInfo card = openCard((ListView) select.findViewById(R.id.listViewContactSelectPerson), 0);
        assertEquals("วิชัย พรมมา", text(card, R.id.txtEmpName));
        assertEquals("IT Manager", text(card, R.id.txtPosition));
    }

    @Test
    public void hubSyncsTheB1AndCeoGroupsAndReplacesThemOnTheNextSync() {
        // Opening this card first leaves a photo in the session, and the loop below checks that no
        // synced contact carries a photo.
        openCard((ListView) search("100006").findViewById(R.id.listView1), 0); // its photo is not the groups'
        DoubleAContactMenu hub = tap(openHub(), R.id.txtMenu2);
        assertEquals("Sync B1 Data Complete.", ShadowToast.getTextOfLatestToast());
        // Synced names use first and last name joined by a dot, then the id and the group label.
        List<String> b1 = Arrays.asList("Somchai.Jaidee_100001_B1", "Malee.Sukjai_100002_B1", "Preecha.Kaewkla_100003_B1");
        assertEquals(b1, phoneBook.names());
        assertEquals(b1, phoneBook.inGroup("Double A Contact B1"));
        // The hub's third menu entry syncs the CEO group.
        tap(hub, R.id.txtMenu3);
        assertEquals(Arrays.asList("Wichai.Promma_100005_CEO"), phoneBook.inGroup("Double A Contact CEO"));
        for (String name : phoneBook.names()) {
            assertNull(phoneBook.value(name, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO));
        }

        // one member has left the company: the next sync drops that contact
        server.employees.all.remove(server.employees.byId("100003"));
        tap(hub, R.id.txtMenu2);
        assertEquals(Arrays.asList("Wichai.Promma_100005_CEO", "Somchai.Jaidee_100001_B1", "Malee.Sukjai_100002_B1"),
                phoneBook.names());
        assertEquals(3, phoneBook.groups.size());
    }

    @Test
    public void aSyncEndingWhileTheHubIsLeftIsSavedAndOneThatFailsLetsTheHubGo() {
        DoubleAContactMenu hub = openHub();
        hub.findViewById(R.id.txtMenu2).performClick();
        // The hub is paused while the sync request is still pending, and the reply is delivered
        // while it is paused.
        AppHost.leave(); // the screen turns off during the sync
        AppHost.runServices();
        AppHost.comeBack();
        // The progress dialog is dismissed even though the reply arrived while the hub was paused,
        // and the contacts were still saved.
        assertFalse(hub.pd.isShowing());
        assertEquals(Arrays.asList("Somchai.Jaidee_100001_B1", "Malee.Sukjai_100002_B1", "Preecha.Kaewkla_100003_B1"),
                phoneBook.inGroup("Double A Contact B1"));

        // With the server stopped, the CEO sync fails, and the progress dialog must still be
        // dismissed.
        server.stop();
        tap(hub, R.id.txtMenu3);
        assertFalse(hub.pd.isShowing());
    }

    /**
     * The phone book: Android's contacts provider, as far as the app uses it. It applies the
     * batches it receives: it keeps the raw contacts by their display name with their data rows and groups, deletes
     * raw contacts by display name, and lists the display names and the groups by title.
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * Raw contact id to its data rows; LinkedHashMap keeps insert order, which names and
         * inGroup return.
         */
        final Map<Long, List<ContentValues>> contacts = new LinkedHashMap<Long, List<ContentValues>>();
        /**
         * Group id to title; insert does not check for duplicates, so one title can occur under
         * several ids.
         */
        final Map<Long, String> groups = new LinkedHashMap<Long, String>();
        /** A full phone book refuses every new row. */
        boolean full;
        /**
         * One counter serves raw contacts, groups and data rows, so ids never repeat across the
         * three kinds.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The check comes before an id is taken, so refused inserts use up no id.
            if (full) throw new SQLiteFullException("database or disk is full");
            long id = nextId++;
            // Exact URI equality is used; a raw contact starts with no rows, and its insert values
            // are ignored.
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                contacts.put(id, new ArrayList<ContentValues>());
            } else if (uri.equals(ContactsContract.Groups.CONTENT_URI)) {
                groups.put(id, values.getAsString(ContactsContract.Groups.TITLE));
            } else {
                // Any other URI counts as a data row, which must carry the id of an existing raw
                // contact; otherwise get yields null and add throws NullPointerException.
                contacts.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)).add(values);
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only deletion of raw contacts by display name is accepted; trim allows spaces around
            // the selection.
            assertEquals(ContactsContract.RawContacts.CONTENT_URI, uri);
            assertEquals("display_name = ?", selection.trim());
            int deleted = 0;
            // Every raw contact whose name equals the argument is removed; the count is 0 when
            // none match.
            for (Iterator<List<ContentValues>> it = contacts.values().iterator(); it.hasNext(); ) {
                if (args[0].equals(name(it.next()))) {
                    it.remove();
                    deleted++;
                }
            }
            return deleted;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Group queries ignore the selection text and match titles against args[0]; an unknown
            // title gives an empty cursor, and a repeated title gives one row per id.
            if (uri.equals(ContactsContract.Groups.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Groups._ID});
                for (Map.Entry<Long, String> g : groups.entrySet()) {
                    if (g.getValue().equals(args[0])) cursor.addRow(new Object[]{g.getKey()});
                }
                return cursor;
            }
            // Any other URI returns every display name, ignoring projection, selection and sort
            // order.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
            for (String name : names()) cursor.addRow(new Object[]{name});
            return cursor;
        }

        /**
         * The first row with the structured-name mimetype gives the name; String.valueOf turns a
         * missing name value into "null", and a contact without a name row yields null.
         */
        private static String name(List<ContentValues> rows) {
            for (ContentValues row : rows) {
                Object name = row.get(CommonDataKinds.StructuredName.DISPLAY_NAME);
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    return String.valueOf(name);
                }
            }
            return null;
        }

        List<String> names() {
            List<String> names = new ArrayList<String>();
            for (List<ContentValues> rows : contacts.values()) names.add(name(rows));
            return names;
        }

        /**
         * Returns the column of the first row with the mimetype in the first contact with that
         * name, or null when none match.
         */
        Object value(String contact, String mimeType, String column) {
            for (List<ContentValues> rows : contacts.values()) {
                if (!contact.equals(name(rows))) continue;
                for (ContentValues row : rows) {
                    if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) return row.get(column);
                }
            }
            return null;
        }

        /**
         * A contact is added once per membership row whose group has the title, so membership in
         * two groups sharing a title lists it twice.
         */
        List<String> inGroup(String title) {
            List<String> members = new ArrayList<String>();
            for (List<ContentValues> rows : contacts.values()) {
                for (ContentValues row : rows) {
                    Long group = row.getAsLong(CommonDataKinds.GroupMembership.GROUP_ROW_ID);
                    if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                            && title.equals(groups.get(group))) members.add(name(rows));
                }
            }
            return members;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }
}
