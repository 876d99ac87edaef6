// A stand-in for the school's server, which can't be had here. It keeps seeded, in-memory state
// (wardens, their students with NFC tag ids, leave requests, leave reasons, configuration, an
// app-update notice, error reports) and answers every endpoint the app calls from that state and
// the request. JDK only. From the repository root:
//     java stubs/server/school/SchoolServer.java [port]        (port 8931 by default)
// The app posts form parameters to http://127.0.0.1:8931/<Endpoint>; each must carry api_key,
// but Error_new, to which the app sends none.
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SchoolServer {
    public static final int PORT = 8931;
    public static final String API_KEY = "wardenapp-key-7f3c";
    static final String NEWEST_VERSION = "2.0";

    /** Open leave codes as the app colours them: 1 given, 6 confirmed at the gate, 2 picked up, 3 dropped back. */
    static final int GIVEN = 1, CONFIRMED = 6, PICKED_UP = 2, DROPPED_BACK = 3;
    /** Closed leaves: RETURNED leaves the student "back" (4); CANCELLED leaves no trace in the student's code. */
    static final int RETURNED = 4, CANCELLED = -1;
    static final int OTHER_REASON = 11;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    /** The app sends dates as d/M/yyyy, padded or not ("5/3/2024", "5/03/2024", "05/03/2024"). */
    static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    static final Set<String> ENDPOINTS = Set.of("Residence_Parent_Warden_login", "Change_Pass_A", "logout_New",
            "Get_Configuration", "SendData_Warden_residence_Parent_new_v2", "SendData_Warden_residence_Parent",
            "SendData_Warden_residence_Parent_Count", "Insert_MinusDownloadData_A", "Refresh_Leave_Requests",
            "GetResidenceStudent_ByTagid_ByWarden_ResidentParent", "Give_Leave_Permission_v3", "Update_Leave_Request_v2",
            "Reject_Leave_Request", "Confirm_Leave_Request", "EntryConfirmed_Student_By_Warden_ResidenceParent",
            "Get_Leave_Reason", "AppUpdateNotifications_New", "Error_new");

    static final class User {
        int id;
        String name, password, type = "Warden";
        boolean firstPassword;
    }

    static final class Student {
        int id, userId;
        String name, scholarNo, className, father, photo, tag;
    }

    static final class Leave {
        int id, studentId, status, givenBy, outGuardId, inGuardId, confirmedById;
        LocalDate from, to;
        String remark = "", given = "", outGuard = "", outDate = "", inGuard = "", inDate = "";
        String confirmedBy = "", confirmDate = "", cancelRemarks = "";
    }

    private static SchoolServer running;

    private final HttpServer http;
    private final int port;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Student> students = new TreeMap<>();
    private final Map<Integer, Leave> leaves = new TreeMap<>();
    private final Map<Integer, String> reasons = new TreeMap<>();
    private final Map<Integer, Integer> logins = new HashMap<>();          // open login id -> user id
    private final Map<String, Integer> lastUserOnDevice = new HashMap<>(); // deviceid -> user id
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final List<Map<String, String>> downloadReports = new ArrayList<>();
    private final Map<String, String> nextReplies = new HashMap<>();        // endpoint -> text sent once instead
    private int allowLeavePermission;
    private String updateFlag;
    private int nextLeaveId, nextLoginId;

    private SchoolServer(int port) throws IOException {
        this.port = port;
        reseed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server: a
        // daemon starter lets a test JVM end when its tests do; main() keeps the process alive.
        Thread starter = new Thread(http::start, "school-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once on 127.0.0.1:8931; later calls return the running instance. */
    public static synchronized SchoolServer start() {
        return start(PORT);
    }

    public static synchronized SchoolServer start(int port) {
        if (running == null) {
            try {
                running = new SchoolServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in school server on http://127.0.0.1:" + server.port + "/  (api_key " + API_KEY + ")");
        Thread.currentThread().join();
    }

    public int port() {
        return port;
    }

    // ---- state ----------------------------------------------------------------------------------

    /** Restores the seeded state: accounts, students, leaves, reasons, configuration; no logins or reports. */
    public synchronized void reseed() {
        users.clear();
        students.clear();
        leaves.clear();
        reasons.clear();
        logins.clear();
        lastUserOnDevice.clear();
        errorReports.clear();
        downloadReports.clear();
        nextReplies.clear();
        allowLeavePermission = 3;
        updateFlag = "0";
        nextLeaveId = 101;
        nextLoginId = 5001;

        user(1, "warden1", "Warden@123", false);
        user(2, "warden2", "password", true);

        student(1, 1, "Aarav Sharma", "SCH1001", "X-A", "Rajesh Sharma", "04 a1 0f ff ");
        student(2, 1, "Diya Patel", "SCH1002", "X-A", "Mahesh Patel", "04 b2 1c 3d ");
        student(3, 1, "Kabir Singh", "SCH1003", "X-B", "Harpreet Singh", "04 c3 2d 4e ");
        student(4, 1, "Meera Iyer", "SCH1004", "IX-A", "Suresh Iyer", "04 d4 3e 5f ");
        student(5, 1, "Rohan Gupta", "SCH1005", "IX-A", "Anil Gupta", "04 e5 4f 60 ");
        student(6, 1, "Ananya Reddy", "SCH1006", "IX-B", "Venkat Reddy", "04 f6 50 71 ");
        student(7, 1, "Vivaan Mehta", "SCH1007", "VIII-A", "Nitin Mehta", "04 07 61 82 ");
        student(8, 1, "Ishita Verma", "SCH1008", "VIII-A", "Alok Verma", "04 18 72 93 ");
        student(9, 2, "Arjun Nair", "SCH2001", "XI-A", "Ravi Nair", "04 29 83 a4 ");
        student(10, 2, "Sara Khan", "SCH2002", "XI-A", "Imran Khan", "04 3a 94 b5 ");

        reasons.put(1, "Home visit");
        reasons.put(2, "Medical");
        reasons.put(3, "Family function");
        reasons.put(OTHER_REASON, "Other");

        LocalDate today = LocalDate.now();
        leave(1, GIVEN, today, today.plusDays(2), "Home visit");
        Leave l = leave(2, CONFIRMED, today, today.plusDays(1), "Medical");
        l.confirmedBy = "warden1";
        l.confirmDate = stamp();
        l = leave(3, PICKED_UP, today.minusDays(1), today.plusDays(1), "Family function");
        pickedUp(l);
        l = leave(4, DROPPED_BACK, today.minusDays(3), today, "Home visit");
        pickedUp(l);
        l.inGuard = "Gate Guard Mohan";
        l.inGuardId = 22;
        l.inDate = today.format(DAY) + " 17:30";
        l = leave(6, DROPPED_BACK, today.minusDays(10), today.minusDays(8), "Medical");
        pickedUp(l);
        l.status = RETURNED;
        l.confirmedBy = "warden1";
        l.confirmedById = 1;
        l.confirmDate = today.minusDays(8).format(DAY) + " 18:00";
        leave(8, GIVEN, today.minusDays(5), today.minusDays(4), "Home visit").status = CANCELLED;
    }

    private void user(int id, String name, String password, boolean firstPassword) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.password = password;
        u.firstPassword = firstPassword;
        users.put(id, u);
    }

    private void student(int id, int userId, String name, String scholarNo, String className, String father, String tag) {
        Student s = new Student();
        s.id = id;
        s.userId = userId;
        s.name = name;
        s.scholarNo = scholarNo;
        s.className = className;
        s.father = father;
        s.photo = "http://127.0.0.1:" + port + "/photos/" + id + ".jpg";
        s.tag = tag;
        students.put(id, s);
    }

    private Leave leave(int studentId, int status, LocalDate from, LocalDate to, String remark) {
        Leave l = new Leave();
        l.id = nextLeaveId++;
        l.studentId = studentId;
        l.status = status;
        l.from = from;
        l.to = to;
        l.remark = remark;
        l.givenBy = students.get(studentId).userId;
        l.given = from.format(DAY) + " 09:00";
        leaves.put(l.id, l);
        return l;
    }

    private static void pickedUp(Leave l) {
        l.confirmedBy = "warden1";
        l.confirmDate = l.from.format(DAY) + " 10:00";
        l.outGuard = "Gate Guard Ramesh";
        l.outGuardId = 21;
        l.outDate = l.from.format(DAY) + " 10:15";
    }

    private static boolean isOpen(Leave l) {
        return l.status == GIVEN || l.status == CONFIRMED || l.status == PICKED_UP || l.status == DROPPED_BACK;
    }

    private Leave openLeaveOf(Student s) {
        for (Leave l : leaves.values()) {
            if (l.studentId == s.id && isOpen(l)) {
                return l;
            }
        }
        return null;
    }

    /** The student's code: the open leave's status, else 4 when the last closed leave ended with the return, else 0. */
    private int code(Student s) {
        Leave open = openLeaveOf(s);
        if (open != null) {
            return open.status;
        }
        int code = 0;
        for (Leave l : leaves.values()) {
            if (l.studentId == s.id && l.status == RETURNED) {
                code = RETURNED;
            }
        }
        return code;
    }

    private List<Student> studentsOf(User u) {
        List<Student> list = new ArrayList<>();
        for (Student s : students.values()) {
            if (s.userId == u.id) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- access for tests -----------------------------------------------------------------------

    /** The school's settings: AllowLeavePermission (1, 2 or 3) and the update notice's Flag ("1": update required). */
    public synchronized void configure(int allowLeavePermission, String updateFlag) {
        this.allowLeavePermission = allowLeavePermission;
        this.updateFlag = updateFlag;
    }

    /** The endpoint's next reply is this text instead of its answer, as from a server that is failing. */
    public synchronized void replyOnce(String endpoint, String text) {
        nextReplies.put(endpoint, text);
    }

    /** Every report received by Error_new, its form parameters without api_key, oldest first. */
    public synchronized List<Map<String, String>> errorReports() {
        return copy(errorReports);
    }

    /** Every report received by Insert_MinusDownloadData_A, its form parameters without api_key. */
    public synchronized List<Map<String, String>> downloadReports() {
        return copy(downloadReports);
    }

    /** The status code ("1", "6", "2", "3") of the student's open leave, or null when it has none. */
    public synchronized String leaveStatus(String studentId) {
        Map<String, String> row = openLeave(studentId);
        return row == null ? null : row.get("Status");
    }

    /** The student's row (keys as the app reads them: LeaveRequestId, Status, FromDate, ToDate, Remark, Userid...) when on leave, else null. */
    public synchronized Map<String, String> openLeave(String studentId) {
        Student s = students.get(num(studentId));
        if (s == null || openLeaveOf(s) == null) {
            return null;
        }
        Map<String, String> row = new LinkedHashMap<>();
        studentRow(s).forEach((k, v) -> row.put(k, String.valueOf(v)));
        return row;
    }

    public synchronized boolean passwordMatches(String userName, String password) {
        User u = userNamed(userName);
        return u != null && u.password.equals(password);
    }

    /** True while the login id handed out by Residence_Parent_Warden_login has not been ended by logout_New. */
    public synchronized boolean loginActive(String loginId) {
        return logins.containsKey(num(loginId));
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            // URL drops a trailing space from "..._new_v2 "; trimming also covers an encoded one.
            String endpoint = URLDecoder.decode(ex.getRequestURI().getRawPath(), UTF_8).trim();
            endpoint = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;
            String body;
            int status = 200;
            if (!ENDPOINTS.contains(endpoint)) {
                status = 404;
                body = failure("Unknown endpoint");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                body = failure("POST only");
            } else {
                Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                try {
                    synchronized (this) {
                        boolean keyed = API_KEY.equals(p.get("api_key")) || endpoint.equals("Error_new");
                        body = nextReplies.containsKey(endpoint) ? nextReplies.remove(endpoint)
                                : keyed ? answer(endpoint, p) : failure("Invalid api key");
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    body = failure("Server error: " + e);
                }
            }
            // LeaveForm re-decodes the Get_Leave_Reason reply as if Volley had read it as
            // ISO-8859-1, which Volley does when no charset is declared; so that one declares none.
            boolean bare = endpoint.equals("Get_Leave_Reason");
            byte[] bytes = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", bare ? "application/json" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    private String answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "Residence_Parent_Warden_login": return login(p);
            case "Change_Pass_A": return changePassword(p);
            case "logout_New": return logout(p);
            case "Get_Configuration": return data(List.of(map("AllowLeavePermission", allowLeavePermission)));
            case "SendData_Warden_residence_Parent_new_v2":
            case "Refresh_Leave_Requests": return openLeaves(p);
            case "SendData_Warden_residence_Parent": return allStudents(p, false);
            case "SendData_Warden_residence_Parent_Count": return allStudents(p, true);
            case "Insert_MinusDownloadData_A": return downloadReport(p);
            case "GetResidenceStudent_ByTagid_ByWarden_ResidentParent": return byTag(p);
            case "Give_Leave_Permission_v3": return giveLeave(p);
            case "Update_Leave_Request_v2": return updateLeave(p);
            case "Reject_Leave_Request": return rejectLeave(p);
            case "Confirm_Leave_Request": return confirmLeave(p);
            case "EntryConfirmed_Student_By_Warden_ResidenceParent": return confirmEntry(p);
            case "Get_Leave_Reason": return leaveReasons(p);
            case "AppUpdateNotifications_New": return updateNotice(p);
            case "Error_new": return errorReport(p);
            default: return failure("Unknown endpoint");
        }
    }

    // ---- endpoints ------------------------------------------------------------------------------

    private String login(Map<String, String> p) {
        User u = userNamed(p.get("UserName"));
        if (u == null || !u.password.equals(p.get("password"))) {
            return failure("Invalid username or password");
        }
        Integer last = lastUserOnDevice.put(p.getOrDefault("deviceid", ""), u.id);
        int loginId = nextLoginId++;
        logins.put(loginId, u.id);
        return json(map("Status", "Success", "Message", "Login successful", "Username", u.name,
                "UserID", String.valueOf(u.id), "LoginId", String.valueOf(loginId), "RouteNo", "0",
                "UserType", u.type, "Start", "07:00", "End", "21:00",
                "LastLoginID", last == null ? "0" : String.valueOf(last),
                "password", u.firstPassword ? "password" : ""));
    }

    private String changePassword(Map<String, String> p) {
        User u = users.get(num(p.get("userid")));
        String newPass = p.getOrDefault("newpass", "");
        if (u == null) {
            return failure("User not found");
        } else if (!u.password.equals(p.get("oldpass"))) {
            return failure("Old password is incorrect");
        } else if (newPass.isEmpty() || !newPass.equals(p.get("confirmpass"))) {
            return failure("New password and confirm password do not match");
        }
        u.password = newPass;
        u.firstPassword = false;
        return success("Password changed successfully");
    }

    private String logout(Map<String, String> p) {
        Integer owner = logins.get(num(p.get("loginid")));
        if (owner == null || owner != num(p.get("userid"))) {
            return failure("This login has already ended");
        }
        logins.remove(num(p.get("loginid")));
        return success("Logged out successfully");
    }

    /** The user's students on leave, one row each (also the answer to Refresh_Leave_Requests). */
    private String openLeaves(Map<String, String> p) {
        User u = users.get(num(p.get("UserID")));
        if (u == null) {
            return failure("Unknown user");
        }
        List<Object> rows = new ArrayList<>();
        for (Student s : studentsOf(u)) {
            if (openLeaveOf(s) != null) {
                rows.add(studentRow(s));
            }
        }
        return data(rows);
    }

    /** Every student of the user with an ID above LastRowID (the app always sends "0"), or their count. */
    private String allStudents(Map<String, String> p, boolean countOnly) {
        User u = users.get(num(p.get("UserID")));
        if (u == null) {
            return failure("Unknown user");
        }
        int lastRow = Math.max(num(p.get("LastRowID")), 0);
        List<Object> rows = new ArrayList<>();
        for (Student s : studentsOf(u)) {
            if (s.id > lastRow) {
                rows.add(studentRow(s));
            }
        }
        return countOnly ? data(List.of(map("TotalCount", String.valueOf(rows.size())))) : data(rows);
    }

    private String downloadReport(Map<String, String> p) {
        if (!users.containsKey(num(p.get("userid")))) {
            return failure("Unknown user");
        }
        downloadReports.add(withoutKey(p));
        return success("Report saved");
    }

    private String byTag(Map<String, String> p) {
        User u = users.get(num(p.get("userid")));
        if (u == null) {
            return failure("Unknown user");
        }
        String tag = normalTag(p.get("tagid"));
        List<Object> rows = new ArrayList<>();
        for (Student s : studentsOf(u)) {
            if (!tag.isEmpty() && normalTag(s.tag).equals(tag)) {
                rows.add(studentRow(s));
            }
        }
        return data(rows);
    }

    /**
     * type "1": leave for studentid; type "2" with studentid 0: leave for every student of the user
     * without one. A student whose leave is given or confirmed (1, 6) gets it given again with the
     * new dates and reason (LeaveForm's edit and allowment paths send this); one who is out or
     * dropped back (2, 3) is refused.
     */
    private String giveLeave(Map<String, String> p) {
        User u = users.get(num(p.get("UserID")));
        LocalDate from = day(p.get("fromDate")), to = day(p.get("ToDate"));
        String reason = reason(p);
        String type = p.getOrDefault("type", "");
        int studentId = num(p.get("studentid"));
        if (u == null) {
            return failure("Unknown user");
        } else if (from == null || to == null) {
            return failure("Please select valid dates");
        } else if (to.isBefore(from)) {
            return failure("To date can't be before from date");
        } else if (reason == null) {
            return failure("Please select a valid reason");
        } else if (type.equals("2") && studentId == 0) {
            int given = 0;
            for (Student s : studentsOf(u)) {
                if (openLeaveOf(s) == null) {
                    newLeave(u, s, from, to, reason);
                    given++;
                }
            }
            return given == 0 ? failure("Every student already has leave")
                    : success("Leave given to " + given + " students from " + from.format(DAY) + " to " + to.format(DAY));
        } else if (!type.equals("1") && !type.equals("2")) {
            return failure("Unknown leave type");
        }
        Student s = students.get(studentId);
        if (s == null || s.userId != u.id) {
            return failure("Student not found");
        }
        Leave open = openLeaveOf(s);
        if (open == null) {
            newLeave(u, s, from, to, reason);
            return success("Leave given to " + s.name + " from " + from.format(DAY) + " to " + to.format(DAY));
        } else if (open.status == GIVEN || open.status == CONFIRMED) {
            open.from = from;
            open.to = to;
            open.remark = reason;
            return success("Leave of " + s.name + " updated: " + from.format(DAY) + " to " + to.format(DAY));
        }
        return failure(s.name + " is already on leave");
    }

    private void newLeave(User u, Student s, LocalDate from, LocalDate to, String reason) {
        Leave l = new Leave();
        l.id = nextLeaveId++;
        l.studentId = s.id;
        l.status = GIVEN;
        l.from = from;
        l.to = to;
        l.remark = reason;
        l.givenBy = u.id;
        l.given = stamp();
        leaves.put(l.id, l);
    }

    private String updateLeave(Map<String, String> p) {
        Leave l = leaveOfUser(p);
        LocalDate to = day(p.get("todate"));
        String reason = reason(p);
        if (l == null) {
            return failure("Leave request not found");
        } else if (!isOpen(l)) {
            return failure("This leave is no longer open");
        } else if (l.status == DROPPED_BACK) {
            return failure("The student has been dropped back, so the leave can't be changed");
        } else if (to == null || to.isBefore(l.from)) {
            return failure("Please select a valid date");
        } else if (reason == null) {
            return failure("Please select a valid reason");
        }
        l.to = to;
        if (!reason.isEmpty()) {
            l.remark = reason;
        }
        return success("Leave of " + students.get(l.studentId).name + " extended till " + to.format(DAY));
    }

    private String rejectLeave(Map<String, String> p) {
        Leave l = leaveOfUser(p);
        if (l == null) {
            return failure("Leave request not found");
        } else if (l.status == CONFIRMED) {
            return failure("The leave has been confirmed at the gate, so it can't be cancelled");
        } else if (l.status == PICKED_UP || l.status == DROPPED_BACK) {
            return failure("The student has been picked up, so the leave can't be cancelled");
        } else if (l.status != GIVEN) {
            return failure("This leave is no longer open");
        }
        l.status = CANCELLED;
        l.cancelRemarks = p.getOrDefault("remarks", "");
        return success("Leave of " + students.get(l.studentId).name + " cancelled");
    }

    private String confirmLeave(Map<String, String> p) {
        Leave l = leaveOfUser(p);
        if (l == null) {
            return failure("Leave request not found");
        } else if (l.status == CONFIRMED || l.status == PICKED_UP || l.status == DROPPED_BACK) {
            return failure("The leave has already been confirmed");
        } else if (l.status != GIVEN) {
            return failure("This leave is no longer open");
        }
        l.status = CONFIRMED;
        l.confirmedBy = users.get(num(p.get("UserID"))).name;
        l.confirmDate = stamp();
        return success("Leave of " + students.get(l.studentId).name + " confirmed");
    }

    private String confirmEntry(Map<String, String> p) {
        User u = users.get(num(p.get("UserID")));
        Student s = students.get(num(p.get("studentid")));
        if (u == null || s == null || s.userId != u.id) {
            return failure("Student not found");
        }
        Leave l = openLeaveOf(s);
        if (l == null) {
            return failure(s.name + " is not on leave");
        } else if (l.status == GIVEN || l.status == CONFIRMED) {
            return failure(s.name + " has not left the school yet");
        } else if (l.status == PICKED_UP) {
            return failure(s.name + " has not been dropped back yet");
        }
        l.status = RETURNED;
        l.confirmedBy = u.name;
        l.confirmedById = u.id;
        l.confirmDate = stamp();
        return success(s.name + " is back in school");
    }

    private String leaveReasons(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        if ("1".equals(p.get("type"))) {
            reasons.forEach((id, remark) -> rows.add(map("ID", String.valueOf(id), "Remark", remark)));
        }
        return data(rows);
    }

    private String updateNotice(Map<String, String> p) {
        if (compareVersions(p.getOrDefault("apiVersion", ""), NEWEST_VERSION) >= 0) {
            return "[]";
        }
        return data(List.of(map("Heading", "Update available",
                "SubContents", "Version " + NEWEST_VERSION + " of the app is available. Please update.",
                "Photo", "http://127.0.0.1:" + port + "/photos/update.jpg", "Flag", updateFlag)));
    }

    private String errorReport(Map<String, String> p) {
        errorReports.add(withoutKey(p));
        return "[]";
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** One student as the app's lists read it (union of the keys every caller reads); leave fields blank without an open leave. */
    private Map<String, Object> studentRow(Student s) {
        Leave l = openLeaveOf(s);
        int code = code(s);
        LocalDateTime now = LocalDateTime.now();
        return map("ID", s.id, "StudentPhoto", s.photo, "Name", s.name, "Scholar_No", s.scholarNo,
                "Class", s.className, "FatherName", s.father,
                "FromDate", l == null ? "" : l.from.format(DAY), "ToDate", l == null ? "" : l.to.format(DAY),
                "LeaveRequestId", l == null ? "0" : String.valueOf(l.id), "PermissionDate", l == null ? "" : l.given,
                "Remark", l == null ? "" : l.remark,
                "Out_Guard", l == null ? "" : l.outGuard, "O_Gaurddate", l == null ? "" : l.outDate,
                "Entry_Guard", l == null ? "" : l.inGuard, "I_GaurdEntrydate", l == null ? "" : l.inDate,
                "Entry_Confirmed_By", "", "Entry_CondirmDate", "",
                "Current_Status", String.valueOf(code), "Status", String.valueOf(code),
                "Userid", l == null ? 0 : l.givenBy, "Permission_GivenBy_UserId", l == null ? 0 : l.givenBy,
                "Out_Guardid", l == null ? 0 : l.outGuardId, "Entry_Guardid", l == null ? 0 : l.inGuardId,
                "Entry_Confirmed_byId", 0,
                "Date", now.format(DAY), "Time", now.format(CLOCK));
    }

    /** The leave named by LeaveRequestId, if it belongs to a student of UserID. */
    private Leave leaveOfUser(Map<String, String> p) {
        Leave l = leaves.get(num(p.get("LeaveRequestId")));
        return l != null && students.get(l.studentId).userId == num(p.get("UserID")) ? l : null;
    }

    /** remarksid's reason, or remarktext for "Other" (11) and for no choice (0); null when unknown or "Other" is blank. */
    private String reason(Map<String, String> p) {
        int id = num(p.getOrDefault("remarksid", "0"));
        String text = p.getOrDefault("remarktext", "").trim();
        if (id == OTHER_REASON) {
            return text.isEmpty() ? null : text;
        }
        return id == 0 ? text : reasons.get(id);
    }

    private User userNamed(String name) {
        for (User u : users.values()) {
            if (name != null && u.name.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    private static String normalTag(String tag) {
        return tag == null ? "" : tag.trim().toLowerCase().replaceAll("\\s+", " ");
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY_IN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stamp() {
        return LocalDateTime.now().format(STAMP);
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Dotted versions compared part by part as numbers ("1.10" > "1.9"); missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Math.max(num(x[i]), 0) : 0, i < y.length ? Math.max(num(y[i]), 0) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static Map<String, String> withoutKey(Map<String, String> p) {
        Map<String, String> copy = new TreeMap<>(p);
        copy.remove("api_key");
        return copy;
    }

    // ---- JSON -----------------------------------------------------------------------------------

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String success(String message) {
        return json(map("Status", "Success", "Message", message));
    }

    private static String failure(String message) {
        return json(map("Status", "Failure", "Message", message));
    }

    /** {"Data":[...]}; exactly {"Data":[]} when empty, as the app compares that text. */
    private static String data(List<?> rows) {
        return json(map("Data", rows));
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object o : (Collection<?>) value) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value == null) {
            sb.append("null");
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
