/*
 * One shelf entry: the online, Yisou or local book fields, reading progress, update mark,
 * timestamp and folder membership, passed between components as a Parcelable. Equality follows the
 * book's identity rather than its fields, so a set of selected books still matches a freshly
 * loaded copy of an online or Yisou book.
 */
package com.dortetix.freereader.bookshelf.util;

import android.os.Parcel;
import android.os.Parcelable;

/** A book of the shelf. onlineID -1: a Yisou book (gid/nid), -2: a local file book. */
public class BookItem implements Parcelable {
	public int onlineID;
	public int gid;
	public int nid;
	public String name;
	public String author;
	public String description;
	public int status;
	public long chapterTotal;
	public String coverUrl;
	public String detailUrl;
	public int isUpdate;
	public int lastChapterPos;
	public int lastPosition;
	public long lastDate;
	public long timeStamp;
	public String folderID;
	public String folderName;
	public int orderId;
	public int folderOrder;

	public BookItem() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field needs the same
	 * position in both.
	 */
	protected BookItem(Parcel in) {
		onlineID = in.readInt();
		gid = in.readInt();
		nid = in.readInt();
		name = in.readString();
		author = in.readString();
		description = in.readString();
		status = in.readInt();
		chapterTotal = in.readLong();
		coverUrl = in.readString();
		detailUrl = in.readString();
		isUpdate = in.readInt();
		lastChapterPos = in.readInt();
		lastPosition = in.readInt();
		lastDate = in.readLong();
		timeStamp = in.readLong();
		folderID = in.readString();
		folderName = in.readString();
		orderId = in.readInt();
		folderOrder = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(onlineID);
		dest.writeInt(gid);
		dest.writeInt(nid);
		dest.writeString(name);
		dest.writeString(author);
		dest.writeString(description);
		dest.writeInt(status);
		dest.writeLong(chapterTotal);
		dest.writeString(coverUrl);
		dest.writeString(detailUrl);
		dest.writeInt(isUpdate);
		dest.writeInt(lastChapterPos);
		dest.writeInt(lastPosition);
		dest.writeLong(lastDate);
		dest.writeLong(timeStamp);
		dest.writeString(folderID);
		dest.writeString(folderName);
		dest.writeInt(orderId);
		dest.writeInt(folderOrder);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BookItem> CREATOR = new Creator<BookItem>() {
		@Override
		public BookItem createFromParcel(Parcel in) {
			return new BookItem(in);
		}

		@Override
		public BookItem[] newArray(int size) {
			return new BookItem[size];
		}
	};

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getFolderOrder() {
		return folderOrder;
	}

	// The same online book has the same onlineID, the same Yisou book the same gid;
	// local books and folders are only equal to themselves.
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The getClass comparison keeps a FolderInfo from ever equaling a plain BookItem.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		BookItem b = (BookItem) o;
		// Positive ids compare by onlineID alone, e.g. two copies with onlineID 57 are equal even
		// if their names differ. Otherwise both must be -1 with the same gid; any other id, local
		// -2 included, equals only the same object.
		if (onlineID > 0) {
			return onlineID == b.onlineID;
		}
		return onlineID == -1 && b.onlineID == -1 && gid == b.gid;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal online books share onlineID, equal Yisou books share -gid, and the
		// rest use the identity hash.
		if (onlineID > 0) {
			return onlineID;
		}
		return onlineID == -1 ? -gid : System.identityHashCode(this);
	}
}
