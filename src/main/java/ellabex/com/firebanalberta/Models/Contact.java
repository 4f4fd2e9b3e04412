/*
 * Holds one fire-ban record as plain data, with an int id and fourteen string fields, filled
 * either through a constructor or field by field through the setters. The two full constructors
 * differ only in whether the id and _last are given. Neither constructors nor setters validate,
 * parse or trim anything, so every value comes back exactly as it was stored, null included.
 */
package ellabex.com.firebanalberta.Models;

public class Contact {

    //private variables
    private int _id;
    /**
     * Every field but _id is a String, including the dates and the coordinates, so any format
     * checking or number conversion is left to the callers.
     */
    private String _name;
    private String _phone_number;
    private String _desc;
    private String _startdate;
    private String _enddate;
    private String _jurisdiction;
    private String _link;
    private String _fireban;
    private String _restriction;
    private String _closure;
    private String _advisory;
    /**
     * The coordinates are kept as text in the form they were supplied; nothing here checks that
     * they are numeric or within range.
     */
    private String _longitude;
    private String _latitude;
    private String _last;


    // Empty constructor
    public Contact(){

    }
    // constructor
    public Contact(int id, String name, String _phone_number, String _desc, String _startdate, String _enddate, String _jurisdiction, String _link, String _fireban, String _restriction, String _closure, String _advisory, String _longitude, String _latitude, String _last){
        // This fifteen-argument form is the only constructor that sets both _id and _last.
        this._id = id;
        this._name = name;
        this._phone_number = _phone_number;
        this._desc = _desc;
        this._startdate= _startdate;
        this._enddate = _enddate;
        this._jurisdiction = _jurisdiction;
        this._link = _link;
        this._fireban = _fireban;
        this._restriction = _restriction;
        this._closure = _closure;
        this._advisory = _advisory;
        this._longitude = _longitude;   
        this._latitude = _latitude;
        this._last = _last;
    }

    // constructor
    public Contact(String name, String _phone_number, String _desc, String _startdate, String _enddate, String _jurisdiction, String _link, String _fireban, String _restriction, String _closure, String _advisory, String _longitude, String _latitude){
        // This thirteen-argument form sets neither _id nor _last, so such an object has _id 0 and
        // _last null until setID and set_last are called.
        this._name = name;
        this._phone_number = _phone_number;
        this._desc = _desc;
        this._startdate= _startdate;
        this._enddate = _enddate;
        this._jurisdiction = _jurisdiction;
        this._link = _link;
        this._fireban = _fireban;
        this._restriction = _restriction;
        this._closure = _closure;
        this._advisory = _advisory;
        this._longitude = _longitude;
        this._latitude = _latitude;
    }
    // getting ID
    public int getID(){
        // Returns 0 for an object built by the empty or thirteen-argument constructor when setID
        // has not been called, so 0 cannot tell an unset id from a stored 0.
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting name
    public String getName(){
        return this._name;
    }

    // setting name
    public void setName(String name){
        this._name = name;
    }

    // getting phone number
    public String getPhoneNumber(){
        return this._phone_number;
    }

    // setting phone number
    public void setPhoneNumber(String phone_number){
        this._phone_number = phone_number;
    }

    public String get_desc() {
        return _desc;
    }

    public void set_desc(String _desc) {
        this._desc = _desc;
    }

    /**
     * Returns the stored text unchanged; comparing or ordering dates needs parsing by the caller
     * in whatever format the value was given.
     */
    public String get_startdate() {
        return _startdate;
    }

    public void set_startdate(String _startdate) {
        this._startdate = _startdate;
    }

    public String get_enddate() {
        return _enddate;
    }

    public void set_enddate(String _enddate) {
        this._enddate = _enddate;
    }

    public String get_jurisdiction() {
        return _jurisdiction;
    }

    public void set_jurisdiction(String _jurisdiction) {
        this._jurisdiction = _jurisdiction;
    }

    public String get_link() {
        return _link;
    }

    public void set_link(String _link) {
        this._link = _link;
    }

    public String get_fireban() {
        return _fireban;
    }

    public void set_fireban(String _fireban) {
        this._fireban = _fireban;
    }

    public String get_restriction() {
        return _restriction;
    }

    public void set_restriction(String _restriction) {
        this._restriction = _restriction;
    }

    public String get_closure() {
        return _closure;
    }

    public void set_closure(String _closure) {
        this._closure = _closure;
    }

    public String get_advisory() {
        return _advisory;
    }

    public void set_advisory(String _advisory) {
        this._advisory = _advisory;
    }

    /**
     * Callers that need a number must parse this themselves, and Double.parseDouble throws on a
     * null or non-numeric string.
     */
    public String get_longitude() {
        return _longitude;
    }

    public void set_longitude(String _longitude) {
        this._longitude = _longitude;
    }

    public String get_latitude() {
        return _latitude;
    }

    public void set_latitude(String _latitude) {
        this._latitude = _latitude;
    }

    /**
     * Returns null unless the fifteen-argument constructor or set_last supplied a value.
     */
    public String get_last() {
        return _last;
    }

    public void set_last(String _last) {
        this._last = _last;
    }
}
