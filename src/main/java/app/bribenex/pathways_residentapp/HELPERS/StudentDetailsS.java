/*
 * Holds an extended student record as a plain mutable bean: many of the StudentDetails contact,
 * photo, tag and date fields, with status as an int, plus entry and exit guard data, permission
 * details, date ranges and batch totals. Every getter and setter only reads or writes its own
 * field, with no validation or conversion, so values come back exactly as stored.
 */
package app.bribenex.pathways_residentapp.HELPERS;

/**
 * It does not extend StudentDetails, and equality is inherited from Object, so instances compare
 * by identity.
 */
public class StudentDetailsS {

    /**
     * Integer ids and flags start at 0, so an unset guard or permission id reads the same as a
     * stored 0.
     */
    int id, outguard, entryconfirmedbyid, entryguardid, status, permissiongivenuser;
    /**
     * fromdate and todate are free text; nothing here parses either one or checks that one
     * precedes the other.
     */
    String studentImage, classnameid, name, class_name, roll_no, route_no, phoneNo, address, fatherImage, motherImage, fatherName, motherphoneno,fromdate,todate;
    /**
     * String fields start as null until a setter runs.
     */
    String guardianphoto, guardiancontact, guardiansecondcontact, guardiansecondphoto, Statusval, statusval, addstatus, mothertagid,outguarddate,outgard,permissiongivenby, permissiondate;
    /**
     * totalstudent and totaldatasend are Strings, not numbers, so they must be parsed before any
     * arithmetic.
     */
    String fathertagid, guardian1tagid, guardian2tagid, tagid, senddate, savedate, entryconfirmedby,entryconfirmdate, IsDrop,datasend, totalstudent,totaldatasend, finaltime, guardentrydate, finaldate, entryguard, currentstatus;
    /**
     * val_inout and abstatusvalue start at 0 like the other int fields.
     */
    int val_inout, abstatusvalue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public String getRoute_no() {
        return route_no;
    }

    public void setRoute_no(String route_no) {
        this.route_no = route_no;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFatherImage() {
        return fatherImage;
    }

    public void setFatherImage(String fatherImage) {
        this.fatherImage = fatherImage;
    }

    public String getMotherImage() {
        return motherImage;
    }

    public void setMotherImage(String motherImage) {
        this.motherImage = motherImage;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public int getVal_inout() {
        return val_inout;
    }

    public void setVal_inout(int val_inout) {
        this.val_inout = val_inout;
    }

    public void setmotherphoneno(String motherphoneno) {
        this.motherphoneno = motherphoneno;
    }
    public String getmotherphoneno(){
        return motherphoneno;
    }

    public void setguardianphoto(String guardianphoto) {
        this.guardianphoto = guardianphoto;
    }
    public String getguardianphoto() {
        return guardianphoto;
    }

    public void setguardiancontact(String guardiancontact) {
        this.guardiancontact = guardiancontact;
    }
    public String getguardiancontact(){
        return guardiancontact;
    }

    public void setguardiansecondcontact(String guardiansecondcontact) {
        this.guardiansecondcontact = guardiansecondcontact;
    }
    public String getguardiansecondcontact() {
        return guardiansecondcontact;
    }

    public void setguardiansecondphoto(String guardiansecondphoto) {
        this.guardiansecondphoto = guardiansecondphoto;
    }
    public String getguardiansecondphoto(){
        return guardiansecondphoto;
    }

    /**
     * status is an int here, whereas StudentDetails keeps status as a String, so copying between
     * the two needs conversion.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * getStatusval and setStatusval both read and write the capitalized Statusval field.
     */
    public String getStatusval() {
        return Statusval;
    }

    public void setStatusval(String statusval){
        this.Statusval = statusval;
    }
    public void setaddstatus(String addstatus) {
        this.addstatus = addstatus;
    }

    public String getaddstatus() {
        return addstatus;
    }

    public void setmothertagid(String mothertagid){
        this.mothertagid = mothertagid;
    }
    public String getmothertagid(){
        return mothertagid;
    }

    public void setfathertagid(String fathertagid){
        this.fathertagid = fathertagid;
    }
    public String getfathertagid(){
        return fathertagid;
    }

    public void setguardian1tagid(String guardian1tagid){
        this.guardian1tagid = guardian1tagid;
    }
    public String getguardian1tagid(){
        return guardian1tagid;
    }

    public void setguardian2tagid(String guardian2tagid){
        this.guardian2tagid = guardian2tagid;
    }
    public String getguardian2tagid(){
        return guardian2tagid;
    }

    public void settagid(String tagid){
        this.tagid = tagid;
    }
    public String gettagid(){
        return tagid;
    }

    public void setsenddate(String senddate){
        this.senddate = senddate;
    }
    public String getsenddate(){
        return senddate;
    }

    /**
     * senddate and savedate are independent strings; setting one never updates the other.
     */
    public void setsavedate(String savedate){
        this.savedate = savedate;
    }
    public String getsavedate(){
        return savedate;
    }

    public int getAbstatusvalue() {
        return abstatusvalue;
    }

    public void setAbstatusvalue(int abstatusvalue) {
        this.abstatusvalue = abstatusvalue;
    }

    /**
     * IsDrop is stored as text, and nothing in this class interprets it as a yes or no value.
     */
    public void setIsDrop(String IsDrop){
        this.IsDrop = IsDrop;
    }
    public String getIsDrop() {
        return IsDrop;
    }

    /**
     * datasend, totalstudent and totaldatasend are passed through unchanged; a null argument
     * leaves the field null.
     */
    public void setdatasend(String datasend) {
        this.datasend = datasend;
    }
    public String getdatasend(){
        return datasend;
    }

    public void settotalstudent(String totalstudent) {
        this.totalstudent = totalstudent;
    }
    public String gettotalstudent(){
        return totalstudent;
    }

    public void settotaldatasend(String totaldatasend) {
        this.totaldatasend = totaldatasend;
    }
    public String gettotaldatasend(){
        return totaldatasend;
    }

    /**
     * classnameid is a separate String from class_name, and setting one leaves the other
     * untouched.
     */
    public void setclassnameid(String classnameid) {
        this.classnameid = classnameid;
    }
    public String getclassnameid(){
        return classnameid;
    }

    /**
     * finaldate and finaltime are stored as separate strings, and nothing here combines them into
     * one value.
     */
    public void setfinaldate(String finaldate) {
        this.finaldate = finaldate;
    }
    public String getfinaldate(){
        return finaldate;
    }

    public void setfinaltime(String finaltime) {
        this.finaltime = finaltime;
    }
    public String getfinaltime(){
        return finaltime;
    }

    /**
     * fromdate and todate are set independently, so a caller can leave one of them null.
     */
    public void setfromdate(String fromdate){
        this.fromdate = fromdate;
    }
    public String getfromdate(){
        return fromdate;
    }

    public void settodate(String todate){
        this.todate = todate;
    }
    public String gettodate(){
        return todate;
    }

    /**
     * permissiongivenby is a String while permissiongivenuser further down is an int; the two are
     * separate fields and setting one does not change the other.
     */
    public void setpermissiongivenby(String permissiongivenby) {
        this.permissiongivenby = permissiongivenby;
    }
    public String getpermissiongivenby(){
        return permissiongivenby;
    }

    /**
     * permissiondate is plain text with no format check.
     */
    public void setpermissiondate(String permissiondate){
        this.permissiondate = permissiondate;
    }
    public String getpermissiondate(){
        return permissiondate;
    }

    /**
     * outgard is the String field and outguard below is the int field; each has its own accessor
     * pair, so updating one leaves the other as it was.
     */
    public void setoutgard(String outgard){
        this.outgard = outgard;
    }
    public String getoutgard(){
        return outgard;
    }

    public void setoutguarddate(String outguarddate){
        this.outguarddate = outguarddate;
    }
    public String getoutguarddate(){
        return outguarddate;
    }

    /**
     * permissiongivenuser accepts any int, including 0, which is also its value before any call.
     */
    public void setpermissiongivenuser(int permissiongivenuser){
        this.permissiongivenuser = permissiongivenuser;
    }
    public int getpermissiongivenuser(){
        return permissiongivenuser;
    }

    public void setoutguard(int outguard){
        this.outguard = outguard;
    }
    public int getoutguard(){
        return outguard;
    }

    /**
     * entryguardid (int) and entryguard (String) are likewise independent, as are
     * entryconfirmedbyid and entryconfirmedby.
     */
    public void setentryguardid(int entryguardid) {
        this.entryguardid = entryguardid;
    }
    public int getentryguardid(){
        return entryguardid;
    }

    public void setentryconfirmedbyid(int entryconfirmedbyid) {
        this.entryconfirmedbyid = entryconfirmedbyid;
    }
    public int getentryconfirmedbyid(){
        return entryconfirmedbyid;
    }

    public void setguardentrydate(String guardentrydate) {
        this.guardentrydate = guardentrydate;
    }
    public String getguardentrydate(){
        return guardentrydate;
    }

    /**
     * The matching reader is getentryguarde, which returns this same entryguard field.
     */
    public void setentryguard(String entryguard) {
        this.entryguard = entryguard;
    }
    public String getentryguarde(){
        return entryguard;
    }

    public void setentryconfirmedby(String entryconfirmedby){
        this.entryconfirmedby = entryconfirmedby;
    }
    public String getentryconfirmedby(){
        return entryconfirmedby;
    }

    /**
     * Confirmation and guard entry dates are free text, set separately from the confirming user
     * fields.
     */
    public void setentryconfirmdate(String entryconfirmdate) {
        this.entryconfirmdate = entryconfirmdate;
    }
    public String getentryconfirmdate(){
        return entryconfirmdate;
    }

    /**
     * currentstatus is a String independent of the int status and the Statusval string; setting it
     * changes neither.
     */
    public void setcurrentstatus(String currentstatus){
        this.currentstatus = currentstatus;
    }
    public String getcurrentstatus(){
        return currentstatus;
    }
}
