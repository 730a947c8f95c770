package aa2.network2.hrmsmobileapp2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The rows of a new phone-book contact besides its name, phone, e-mail and company: its photo and
 * its group memberships. Each is appended to a batch whose operation 0 inserts the raw contact.
 */
public class ContactOperation {
    private final Context context;

    public ContactOperation(Context context) {
        this.context = context;
    }

    /**
     * The photo of the contact card (session.Contact_Photo), when the card saves its own person;
     * the group screens have no photo of each member, so theirs are saved without one.
     */
    public void addPhoto(ArrayList<ContentProviderOperation> ops) {
        Bitmap photo = session.Contact_Photo;
        if (photo == null || !(context instanceof AaContactInfo)) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, out.toByteArray())
                .build());
    }

    /** Puts the contact in the groups titled groupTitle and mainGroupTitle, creating a group the phone book lacks. */
    public void addContactToGroup(String groupTitle, String mainGroupTitle, ArrayList<ContentProviderOperation> ops) {
        addToGroup(mainGroupTitle, ops);
        addToGroup(groupTitle, ops);
    }

    private void addToGroup(String title, ArrayList<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder member = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        long groupId = findGroup(title);
        if (groupId >= 0) {
            member.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
        } else {
            // a local group, without an account, like the raw contacts the screens insert
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                    .withValue(ContactsContract.Groups.TITLE, title)
                    .withValue(ContactsContract.Groups.GROUP_VISIBLE, 1)
                    .withValue(ContactsContract.Groups.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.Groups.ACCOUNT_NAME, null)
                    .build());
            member.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, ops.size() - 1);
        }
        ops.add(member.build());
    }

    /** The id of the group with this title, or -1. */
    private long findGroup(String title) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID},
                ContactsContract.Groups.TITLE + " = ? AND " + ContactsContract.Groups.DELETED + " = 0",
                new String[]{title}, null);
        if (cursor == null) return -1;
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
