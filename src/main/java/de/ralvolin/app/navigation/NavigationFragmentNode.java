package de.ralvolin.app.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import de.elreno.shared.backend.navigation.Node_new;

import java.util.ArrayList;

/**
 * Node_new that can be written to a Parcel, so nodes can be passed between Android components.
 */
public class NavigationFragmentNode extends Node_new implements Parcelable {


	private NavigationFragmentNode(int id, double lat, double lon, int indoorLevel, boolean isDoor,
								   boolean isElevator, boolean isStairway, String roomName, String name, boolean isToilet,
								   boolean isFemaleToilet, boolean isMaleToilet, boolean isManualDoor, boolean isBlocked,
								   boolean isEntry, boolean isFirstAidRoom, boolean isDefibrillator, boolean isRallyingPoint,
								   boolean isDisabledToilet, boolean isGenderToilet, boolean isCrowded, boolean isChangingRoom,
								   boolean isNursingRoom, boolean isRelaxationRoom, boolean isFirstAidKit,
								   boolean isLernort, boolean isLernortEinzelarbeit, boolean isLernortGruppenarbeit,
								   boolean isLernortElternKind, boolean isLernortMedien, boolean isLernortPCArbeitsplatz,
								   boolean isBarrierFree, int offset) {
		super(id, lat, lon, indoorLevel, isDoor, isElevator,
				isStairway, roomName, name, isToilet,
				isFemaleToilet, isMaleToilet, isManualDoor, isBlocked,
				isEntry, isFirstAidRoom, isDefibrillator, isRallyingPoint,
				isDisabledToilet, isGenderToilet, isCrowded, isChangingRoom,
				isNursingRoom, isRelaxationRoom, isFirstAidKit,
				isLernort, isLernortEinzelarbeit, isLernortGruppenarbeit,
				isLernortElternKind, isLernortMedien, isLernortPCArbeitsplatz,
				isBarrierFree, offset);
	}

	/**
	 * Create a {@link NavigationFragmentNode} object from the given node.
	 * @param node  {@link Node_new} object from which this node will be constructed.
	 * @return the new {@link NavigationFragmentNode} object.
	 */
	static NavigationFragmentNode nodeToNavigationFragmentNode(Node_new node) {
		// f, g, neighbors and previous are not passed on to the copy.
		return new NavigationFragmentNode(
				node.getId(), node.getLat(), node.getLon(), node.getIndoorLevel(), node.isDoor(),
				node.isElevator(), node.isStairway(), node.getRoomName(), node.getName(), node.isToilet(),
				node.isFemaleToilet(), node.isMaleToilet(), node.isManualDoor(), node.isBlocked(), node.isEntry(),
				node.isFirstAidRoom(), node.isDefibrillator(), node.isRallyingPoint(),
				node.isDisabledToilet(), node.isGenderToilet(), node.isCrowded(), node.isChangingRoom(),
				node.isNursingRoom(), node.isRelaxationRoom(), node.isFirstAidKit(),
				node.isLernort(), node.isLernortEinzelarbeit(), node.isLernortGruppenarbeit(),
				node.isLernortElternKind(), node.isLernortMedien(), node.isLernortPCArbeitsplatz(),
				node.isBarrierFree(), node.getOffset());
	}

	/**
	 * Reads in exactly the order writeToParcel writes; any change to one must be made to the
	 * other.
	 */
	private NavigationFragmentNode(Parcel in){
		setId(in.readInt());
		setLat(in.readDouble());
		setLon(in.readDouble());
		setIndoorLevel(in.readInt());
		setDoor(in.readByte() != 0);
		setElevator(in.readByte() != 0);
		setStairway(in.readByte() != 0);
		setRoomName(in.readString());
		setName(in.readString());
		setToilet(in.readByte() != 0);
		setFemaleToilet(in.readByte() != 0);
		setMaleToilet(in.readByte() != 0);
		// The order follows writeToParcel, not the constructor's parameter order: the disabled
		// toilet flag comes right after the male toilet flag.
		setDisabledToilet(in.readByte() != 0);
		setManualDoor(in.readByte() != 0);
		setBlocked(in.readByte() != 0);
		setEntry(in.readByte() != 0);
		setFirstAidRoom(in.readByte() != 0);
		setDefibrillator(in.readByte() != 0);
		setRallyingPoint(in.readByte() != 0);
		setCrowded(in.readByte() != 0);
		setGenderToilet(in.readByte() != 0);
		setChangingRoom(in.readByte() != 0);
		setNursingRoom(in.readByte() != 0);
		setRelaxationRoom(in.readByte() != 0);
		setFirstAidKit(in.readByte() != 0);
		setLernort(in.readByte() != 0);
		setLernortEinzelarbeit(in.readByte() != 0);
		setLernortGruppenarbeit(in.readByte() != 0);
		setLernortElternKind(in.readByte() != 0);
		setLernortMedien(in.readByte() != 0);
		setLernortPCArbeitsplatz(in.readByte() != 0);
		setBarrierFree(in.readByte() != 0);
		setOffset(in.readInt());

		// neighbors are not written to the parcel
		if (in.readByte() != 1) {
			// writeToParcel always writes 0 here, so neighbors always end up empty.
			setNeighbors(new ArrayList<>());
		}

		// f and g are carried over; previous is not and starts as null.
		f = in.readDouble();
		g = in.readDouble();
		previous = null;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are stored as one byte each, 1 for true and 0 for false.
		dest.writeInt(getId());
		dest.writeDouble(getLat());
		dest.writeDouble(getLon());
		dest.writeInt(getIndoorLevel());
		dest.writeByte((byte) (isDoor() ? 1 : 0)); // Door
		dest.writeByte((byte) (isElevator() ? 1 : 0)); // Elevator
		dest.writeByte((byte) (isStairway() ? 1 : 0)); // Stairway
		dest.writeString(getRoomName());
		dest.writeString(getName());
		dest.writeByte((byte) (isToilet() ? 1 : 0)); // Toilet
		dest.writeByte((byte) (isFemaleToilet() ? 1 : 0)); // Female Toilet
		dest.writeByte((byte) (isMaleToilet() ? 1 : 0)); // Male Toilet
		dest.writeByte((byte) (isDisabledToilet() ? 1 : 0)); // Disabled Toilet
		dest.writeByte((byte) (isManualDoor() ? 1 : 0)); // Manual Door
		dest.writeByte((byte) (isBlocked() ? 1 : 0)); // Blocked
		dest.writeByte((byte) (isEntry() ? 1 : 0)); // Entry
		dest.writeByte((byte) (isFirstAidRoom() ? 1 : 0)); // First Aid Room
		dest.writeByte((byte) (isDefibrillator() ? 1 : 0)); // Defibrillator
		dest.writeByte((byte) (isRallyingPoint() ? 1 : 0)); // Rallying Point
		dest.writeByte((byte) (isCrowded() ? 1 : 0)); // Crowded
		dest.writeByte((byte) (isGenderToilet() ? 1 : 0)); // Gender Toilet
		dest.writeByte((byte) (isChangingRoom() ? 1 : 0)); // Changing Room
		dest.writeByte((byte) (isNursingRoom() ? 1 : 0)); // Nursing Room
		dest.writeByte((byte) (isRelaxationRoom() ? 1 : 0)); // Relaxation Room
		dest.writeByte((byte) (isFirstAidKit() ? 1 : 0)); // First Aid Kit
		dest.writeByte((byte) (isLernort() ? 1 : 0)); // Learning place
		dest.writeByte((byte) (isLernortEinzelarbeit() ? 1 : 0)); // Learning place for single work
		dest.writeByte((byte) (isLernortGruppenarbeit() ? 1 : 0)); // Learning place for group work
		dest.writeByte((byte) (isLernortElternKind() ? 1 : 0)); // Learning place for parent and child
		dest.writeByte((byte) (isLernortMedien() ? 1 : 0)); // Learning place with media
		dest.writeByte((byte) (isLernortPCArbeitsplatz() ? 1 : 0)); // Learning place with PC
		dest.writeByte((byte) (isBarrierFree() ? 1 : 0)); // Barrier-free
		dest.writeInt(getOffset());
		// Neighbors marker: always 0, so the reader sets neighbors to an empty list.
		dest.writeByte((byte) 0);
		dest.writeDouble(f);
		dest.writeDouble(g);
	}

	/**
	 * Typed as Node_new, so createFromParcel and newArray give the base type; callers that need a
	 * NavigationFragmentNode must cast.
	 */
	public static final Parcelable.Creator<Node_new> CREATOR = new Parcelable.Creator<Node_new>() {
		public Node_new createFromParcel(Parcel in) { return new NavigationFragmentNode(in);}

		public Node_new[] newArray(int size) {
			return new Node_new[size];
		}
	};
}
