/*
 * Holds one student's record as a plain mutable bean: identity and class details, contact numbers,
 * photo references for the student, parents and guardians, tag ids, status strings and dates. Each
 * field has a matching getter and setter that only reads or writes it, with no validation, copying
 * or derived values, so whatever a caller stores is returned unchanged.
 */
package app.bribenex.pathways_residentapp.HELPERS;

/**
 * Equality and hashing are inherited from Object, so two instances holding the same values are
 * still different objects, for example in a list search or as map keys.
 */
public class StudentDetails {

    /**
     * Integer fields start at 0 until set, so an unset id or val_inout cannot be told apart from a
     * stored 0.
     */
    int id, val_inout;
    /**
     * String fields start as null, and the image and phone fields are plain text with no format
     * checked anywhere in this class.
     */
    String studentImage,name,class_name,roll_no,route_no,phoneNo,address, fatherImage,motherImage,fatherName,motherphoneno;
    String guardianphoto,guardiancontact,guardiansecondcontact,guardiansecondphoto,status,Statusval,statusval,addstatus,mothertagid;
    /**
     * Dates such as senddate and savedate are plain strings, so ordering or comparing them depends
     * on whatever format callers write.
     */
    String fathertagid,guardian1tagid,guardian2tagid,tagid,senddate,savedate, IsDrop;
    /**
     * abstatusvalue is an int and starts at 0, while absentdata below is a String that starts as
     * null.
     */
    int abstatusvalue;
    String absentdata;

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

    /**
     * val_inout is exchanged as a raw int; no range of values is enforced by this setter or its
     * getter.
     */
    public int getVal_inout() {
        return val_inout;
    }

    public void setVal_inout(int val_inout) {
        this.val_inout = val_inout;
    }

    /**
     * Lower-case accessors such as setmotherphoneno and getmotherphoneno behave the same as the
     * camel-case ones; only the naming differs.
     */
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
     * status here is a String, unlike the int status in StudentDetailsS, so the two classes cannot
     * share status values without conversion.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * getStatusval and setStatusval both use the capitalized Statusval field.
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
     * IsDrop is held as text, and nothing here interprets it as a yes or no value.
     */
    public void setIsDrop(String IsDrop){
        this.IsDrop = IsDrop;
    }
    public String getIsDrop() {
        return IsDrop;
    }

    /**
     * absentdata is stored as given; a null argument leaves the field null.
     */
    public void setabsentdata(String absentdata) {
        this.absentdata = absentdata;
    }
    public String getabsentdata() {
        return absentdata;
    }
}
