/*
 * Holds the backend's data as lists of plain records, loads it from store.json in a data
 * directory, or seeds a new store with three empty slider slots and an admin account read from the
 * settings, and writes it back through a temporary file. call puts the request JSON and the
 * optional upload into shared fields, then dispatches on the method name while holding the
 * object's lock. It saves only after a call that succeeds and whose name does not start with get.
 * Each handler reads its fields through opt and req, looks up ids with find, and answers a map of
 * status, message and data. A Fail becomes a failed reply.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend, not the real one: the data it keeps in memory (saved to store.json in
 * its data dir after every change) and every API operation on it. Each operation reads its keys from the
 * request's JSON, fails with a clear message on missing fields and unknown ids, and answers from what is stored.
 * Topics and documents take their section and teacher from their subject.
 */
final class Store {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String[] CATEGORIES = {"", "Teacher", "Student", "Admin"};
    static final String[] DOC_TYPES = {"", "Video", "Documents (PDF)", "Notes", "Image", "Question Papers", "Link"};
    static final String LINK = "6";
    static final String DATE = "yyyy-MM-dd HH:mm:ss";

    /** An uploaded file: the name the client gave it and its bytes. */
    record Upload(String name, byte[] bytes) {}

    /** A failed call: its message becomes the answer's status_message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static class User { String id, name, email, password, category, section, teacher, mobile, image = "", registered, approval = "0"; boolean active = true; }
    static class Section { String id, name; }
    static class Subject { String id, name, image = "", section, teacher; }
    static class Topic { String id, name, subject; }
    static class Doc { String id, name, type, topic, url, fileName, date, status = "0"; }
    static class Msg { String id, thread, section, text, date, time; int category; }
    static class Course { String name, abbreviation, duration; }
    static class Slide { int id; String url = ""; }
    static class Blog { String id, title, description, image, date; }

    final Map<String, Integer> seq = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Section> sections = new ArrayList<>();
    final List<Subject> subjects = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();
    final List<Doc> docs = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Course> courses = new ArrayList<>();
    final List<Slide> slides = new ArrayList<>();
    final List<Blog> blogs = new ArrayList<>();
    private transient Path dir;
    private transient JsonObject in;
    private transient Upload file;

    /** Loads the store saved in dir, or seeds a new one: three empty slider slots and the admin from the settings. */
    static Store open(Path dir, Properties settings) {
        Path saved = dir.resolve("store.json");
        try {
            Store store;
            if (Files.exists(saved)) {
                store = GSON.fromJson(Files.readString(saved, StandardCharsets.UTF_8), Store.class);
            } else {
                store = new Store();
                for (int i = 1; i <= 3; i++) {
                    Slide slide = new Slide();
                    slide.id = i;
                    store.slides.add(slide);
                }
                User admin = new User();
                admin.id = store.next("user");
                admin.name = setting(settings, "admin.name");
                admin.email = setting(settings, "admin.email");
                admin.password = setting(settings, "admin.password");
                admin.mobile = settings.getProperty("admin.mobile", "").trim();
                admin.category = "3";
                admin.section = "0";
                admin.teacher = "0";
                admin.registered = now(DATE);
                admin.approval = "1";
                store.users.add(admin);
            }
            store.dir = dir;
            Files.createDirectories(dir.resolve("uploads"));
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String setting(Properties settings, String key) {
        String value = settings.getProperty(key, "").trim();
        if (value.isEmpty()) throw new IllegalStateException("server.properties lacks " + key);
        return value;
    }

    /** Runs the API method name with the request's JSON and optional file; answers {status, status_message, data}. */
    synchronized Map<String, Object> call(String name, JsonObject body, Upload upload) {
        in = body;
        file = upload;
        try {
            Map<String, Object> reply = dispatch(name);
            if (!name.startsWith("get")) save();
            return reply;
        } catch (Fail f) {
            return reply("failed", f.getMessage(), null);
        }
    }

    private Map<String, Object> dispatch(String name) {
        return switch (name) {
            // accounts
            case "login" -> login();
            case "forgotPassword" -> {
                String email = req("email_id");
                if (users.stream().noneMatch(u -> u.active && u.email.equalsIgnoreCase(email))) {
                    throw new Fail("No account with the email " + email);
                }
                yield ok("Password reset request received (this stand-in backend sends no mail; the password is unchanged)", null);
            }
            case "register" -> register();
            case "getCategories" -> ok("Categories", list(List.of("1", "2", "3"), x -> true,
                    c -> row("user_category_id", c, "user_category", CATEGORIES[Integer.parseInt(c)])));
            case "getTeachers", "getClasses", "getClassItems" -> {
                String section = opt("section_id").isEmpty() ? "" : section(opt("section_id")).id;
                yield ok("Teachers", list(users, u -> isTeacher(u) && same(u.section, section), this::registration));
            }
            case "getStudentsByTeacher" -> {
                String teacher = teacher(req("teacher_id")).id;
                yield ok("Students", list(users, u -> u.active && u.approval.equals("1") && u.category.equals("2")
                        && u.teacher.equals(teacher), this::registration));
            }
            case "updateStatus" -> {
                User u = user(req("id"));
                if (u.category.equals("3")) throw new Fail("The admin account cannot be removed");
                u.active = false;
                yield ok(u.name + " was removed", null);
            }
            case "getApprovalList" -> ok("Accounts waiting for approval",
                    list(users, u -> u.active && u.approval.equals("0"), this::userInfo));
            case "updateApprovalStatus" -> updateApprovalStatus();
            case "updateUserName" -> {
                User u = user(req("user_id"));
                u.name = req("user_name");
                yield ok("Name updated", u.name);
            }
            case "updateMobileNumber" -> {
                User u = user(req("user_id"));
                u.mobile = req("mobile_number");
                yield ok("Mobile number updated", u.mobile);
            }
            case "updatePassword" -> {
                User u = user(req("user_id"));
                u.password = req("password");
                yield ok("Password updated", u.password);
            }
            case "updateSection" -> {
                User u = user(req("user_id"));
                Section s = section(req("section_id"));
                u.section = s.id;
                yield ok("Section updated", row("user_section_id", s.id, "user_section", s.name));
            }
            case "uploadProfileImage" -> {
                User u = user(req("user_id"));
                u.image = replace(u.image, needFile());
                yield ok("Profile photo updated", u.image);
            }
            // sections, subjects, topics
            case "getSections" -> {
                List<Object> rows = new ArrayList<>();
                rows.add(row("user_section_id", "0", "user_section", "Choose One"));
                rows.addAll(list(sections, s -> true, s -> row("user_section_id", s.id, "user_section", s.name)));
                yield ok("Sections", rows);
            }
            case "addSection" -> addSection();
            case "getSubjects" -> {
                String section = section(req("section_id")).id;
                String teacher = teacher(req("teacher_id")).id;
                yield ok("Subjects", list(subjects, s -> s.section.equals(section) && s.teacher.equals(teacher),
                        s -> row("subject_id", s.id, "subject_name", s.name, "sub_image_url", s.image)));
            }
            case "addSubject" -> addSubject();
            case "updateSubjectName" -> {
                Subject s = subject(req("sub_id"));
                s.name = req("sub_name");
                yield ok("Subject renamed", s.name);
            }
            case "uploadSubjectImage" -> {
                Subject s = subject(req("sub_id"));
                s.image = replace(s.image, needFile());
                yield ok("Subject image updated", s.image);
            }
            case "deleteSubject" -> deleteSubject();
            case "getTopics" -> {
                Subject s = subject(req("sub_id"));
                boolean match = same(s.section, opt("section_id")) && same(s.teacher, opt("teacher_id"));
                yield ok("Topics", list(topics, t -> match && t.subject.equals(s.id),
                        t -> row("topic_id", t.id, "topic_name", t.name, "sub_id", s.id, "sub_name", s.name)));
            }
            case "addTopic" -> {
                Topic t = new Topic();
                t.subject = subject(req("sub_id")).id;
                t.name = req("topic_name");
                t.id = next("topic");
                topics.add(t);
                yield ok("Topic " + t.name + " added", t.id);
            }
            case "updateTopic" -> {
                Topic t = topic(req("topic_id"));
                t.name = req("topic_name");
                yield ok("Topic renamed", t.name);
            }
            case "deleteTopic" -> {
                Topic t = topic(req("topic_id"));
                yield ok("Topic " + t.name + " deleted with its " + removeTopic(t) + " documents", null);
            }
            // documents and notifications
            case "getDocumentTypes" -> ok("Document types", list(List.of("1", "2", "3", "4", "5", "6"), x -> true,
                    t -> row("doc_type_id", t, "doc_name", DOC_TYPES[Integer.parseInt(t)])));
            case "getDocuments" -> getDocuments();
            case "addDocument" -> addDocument();
            case "uploadDocument" -> {
                Doc d = doc(req("doc_id"));
                if (d.type.equals(LINK)) throw new Fail("Document " + d.id + " is a link and holds no file");
                d.fileName = needFile().name();
                d.url = replace(d.url, file);
                yield ok("New document attached", d.url);
            }
            case "updateDocumentName" -> {
                Doc d = doc(req("doc_id"));
                d.name = req("doc_name");
                yield ok("Document renamed", d.name);
            }
            case "updateDocumentLink" -> {
                Doc d = doc(req("doc_id"));
                if (!d.type.equals(LINK)) throw new Fail("Document " + d.id + " is a file, not a link");
                d.url = req("doc_link");
                yield ok("Link updated", d.url);
            }
            case "deleteDocument" -> {
                Doc d = doc(req("doc_id"));
                removeDoc(d);
                yield ok("Document " + d.name + " deleted", null);
            }
            case "getNotifications" -> {
                String section = section(req("section_id")).id;
                String teacher = teacher(req("teacher_id")).id;
                yield ok("Latest documents", latest(d -> {
                    Subject s = subject(topic(d.topic).subject);
                    return d.status.equals("1") && s.section.equals(section) && s.teacher.equals(teacher);
                }));
            }
            case "getTeacherNotifications" -> ok("Latest documents", latest(d -> true));
            // messages, courses, slider, blog
            case "sendMessage" -> sendMessage();
            case "getMessages" -> {
                String thread = user(req("user_id")).id;
                yield ok("Messages", list(messages, m -> m.thread.equals(thread), m -> row("message_id", m.id,
                        "message", m.text, "message_date", m.date, "message_time", m.time, "user_category", m.category)));
            }
            case "getReceivedMessages" -> getReceivedMessages();
            case "getCourses" -> ok("Courses", list(courses, c -> true, c -> row("course_name", c.name,
                    "course_abbreviation", c.abbreviation, "course_duration", c.duration)));
            case "addCourse" -> {
                Course c = new Course();
                c.name = req("course_name");
                c.abbreviation = opt("course_abbreviation");
                c.duration = req("course_duration");
                courses.add(c);
                yield ok("Course " + c.name + " added", null);
            }
            case "getBanners", "getSliders" -> ok("Slider images", list(slides, s -> true,
                    s -> row("img_id", s.id, "img_url", s.url)));
            case "uploadSlider" -> {
                Slide s = find(slides, x -> String.valueOf(x.id), req("img_id"), "slider image");
                s.url = replace(s.url, needFile());
                yield ok("Slider image " + s.id + " updated", s.url);
            }
            case "getBlog" -> {
                if (blogs.isEmpty()) throw new Fail("No blog post yet");
                Blog b = blogs.get(blogs.size() - 1);
                yield ok("Blog", row("id", b.id, "blog_title", b.title, "blog_description", b.description,
                        "blog_image", b.image, "blog_date", b.date));
            }
            case "uploadBlog" -> {
                Blog b = new Blog();
                b.title = req("blog_title");
                b.description = req("blog_description");
                b.image = file == null ? "" : store(file);
                b.date = now(DATE);
                b.id = next("blog");
                blogs.add(b);
                yield ok("Blog posted", b.id);
            }
            default -> throw new Fail("Unknown API method: " + name);
        };
    }

    private Map<String, Object> login() {
        String email = req("email_id");
        String password = req("password");
        User u = users.stream().filter(x -> x.active && x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (u == null || !u.password.equals(password)) throw new Fail("Wrong email or password");
        if (u.approval.equals("0")) throw new Fail("Your account is waiting for the admin's approval");
        if (u.approval.equals("2")) throw new Fail("Your account was not approved");
        return ok("Welcome " + u.name, row("user_id", u.id, "user_name", u.name, "user_email_id", u.email,
                "user_password", u.password, "user_category_id", u.category, "user_category", categoryName(u),
                "user_section_id", u.section, "user_section", sectionName(u.section), "user_teacher_id", u.teacher,
                "user_teacher_name", teacherName(u), "profile_image", u.image, "user_mobile_number", u.mobile));
    }

    /** A teacher or student account, pending ("0") until the admin approves it. */
    private Map<String, Object> register() {
        String category = req("category_id");
        if (!category.equals("1") && !category.equals("2")) throw new Fail("Register as a Teacher or a Student");
        User u = new User();
        u.category = category;
        u.name = req("user_name");
        u.email = req("email_id");
        u.password = req("password");
        u.mobile = opt("mobile_number");
        u.section = section(req("section_id")).id;
        u.teacher = category.equals("2") ? teacher(req("teacher_id")).id : "0";
        if (users.stream().anyMatch(x -> x.active && x.email.equalsIgnoreCase(u.email))) {
            throw new Fail("The email " + u.email + " is already registered");
        }
        u.image = file == null ? "" : store(file);
        u.registered = now(DATE);
        u.id = next("user");
        users.add(u);
        return ok("Registered: you can log in once the admin approves your account", u.id);
    }

    /** With doc_id and appr_unapp it sets a document's file_status, else with user_id and status an account's approval. */
    private Map<String, Object> updateApprovalStatus() {
        if (!opt("doc_id").isEmpty()) {
            Doc d = doc(req("doc_id"));
            d.status = approval(req("appr_unapp"));
            return ok(d.name + (d.status.equals("1") ? " approved" : " unapproved"), null);
        }
        User u = user(req("user_id"));
        u.approval = approval(req("status"));
        return ok(u.name + (u.approval.equals("1") ? " approved" : " rejected"), null);
    }

    private Map<String, Object> addSection() {
        Section s = new Section();
        s.name = req("section_name");
        if (sections.stream().anyMatch(x -> x.name.equalsIgnoreCase(s.name))) {
            throw new Fail("The section " + s.name + " already exists");
        }
        s.id = next("section");
        sections.add(s);
        return ok("Section " + s.name + " added", s.id);
    }

    private Map<String, Object> addSubject() {
        Subject s = new Subject();
        s.section = section(req("section_id")).id;
        s.teacher = teacher(req("teacher_id")).id;
        s.name = req("sub_name");
        s.image = file == null ? "" : store(file);
        s.id = next("subject");
        subjects.add(s);
        return ok("Subject " + s.name + " added", s.id);
    }

    private Map<String, Object> deleteSubject() {
        Subject s = subject(req("sub_id"));
        int count = 0;
        for (Topic t : new ArrayList<>(topics)) {
            if (t.subject.equals(s.id)) {
                removeTopic(t);
                count++;
            }
        }
        subjects.remove(s);
        drop(s.image);
        return ok("Subject " + s.name + " deleted with its " + count + " topics and their documents", null);
    }

    private int removeTopic(Topic t) {
        int count = 0;
        for (Doc d : new ArrayList<>(docs)) {
            if (d.topic.equals(t.id)) {
                removeDoc(d);
                count++;
            }
        }
        topics.remove(t);
        return count;
    }

    private void removeDoc(Doc d) {
        docs.remove(d);
        if (!d.type.equals(LINK)) drop(d.url);
    }

    /** Documents of a type in a topic; a student (user_type "2") sends their own user_id and sees approved ones only. */
    private Map<String, Object> getDocuments() {
        String type = docType(req("doc_type_id"));
        Topic t = topic(req("topic_id"));
        Subject s = subject(t.subject);
        boolean student = opt("user_type").equals("2");
        String teacher = student && !opt("teacher_id").isEmpty() ? user(opt("teacher_id")).teacher : opt("teacher_id");
        boolean match = same(s.id, opt("sub_id")) && same(s.section, opt("section_id")) && same(s.teacher, teacher);
        return ok("Documents", list(docs, d -> match && d.topic.equals(t.id) && d.type.equals(type)
                        && (!student || d.status.equals("1")),
                d -> row("doc_id", d.id, "doc_name", d.name, "doc_url", d.url, "doc_date", d.date,
                        "doc_file_name", d.fileName, "file_status", d.status)));
    }

    /** A file (or, for type 6, the link file_link) in a topic, pending ("0") until the admin approves it. */
    private Map<String, Object> addDocument() {
        Doc d = new Doc();
        d.type = docType(req("doc_type_id"));
        d.topic = topic(req("topic_id")).id;
        d.name = req("doc_name");
        if (d.type.equals(LINK)) {
            d.url = req("file_link");
            d.fileName = "";
        } else {
            d.fileName = needFile().name();
            d.url = store(file);
        }
        d.date = now(DATE);
        d.id = next("doc");
        docs.add(d);
        return ok("Document " + d.name + " added; students see it once the admin approves it", d.id);
    }

    /** The documents that pass the filter, newest first, joined with their type, topic and subject. */
    private List<Object> latest(Predicate<Doc> filter) {
        List<Doc> newestFirst = new ArrayList<>(docs);
        Collections.reverse(newestFirst);
        return list(newestFirst, filter, d -> {
            Topic t = topic(d.topic);
            Subject s = subject(t.subject);
            return row("doc_name", d.name, "doc_date", d.date, "doc_type_name", DOC_TYPES[Integer.parseInt(d.type)],
                    "topic_name", t.name, "sub_name", s.name, "sub_id", s.id, "topic_id", t.id, "doc_type_id", d.type,
                    "teacher_id", s.teacher, "section_id", s.section);
        });
    }

    /** Adds to the thread of user_id (the teacher or student talking to the admin); category_id is the sender's. */
    private Map<String, Object> sendMessage() {
        User u = user(req("user_id"));
        if (u.category.equals("3")) throw new Fail("user_id must be the teacher or student of the conversation");
        Msg m = new Msg();
        m.thread = u.id;
        m.category = Integer.parseInt(category(req("category_id")));
        m.text = req("message");
        m.section = opt("section_id").isEmpty() ? u.section : section(opt("section_id")).id;
        m.date = now("yyyy-MM-dd");
        m.time = now("HH:mm:ss");
        m.id = next("message");
        messages.add(m);
        return ok("Message sent", m.id);
    }

    /** The users of a section who wrote to the admin, latest conversation first. */
    private Map<String, Object> getReceivedMessages() {
        String section = section(req("section_id")).id;
        Map<String, Object> rows = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.section.equals(section) && m.category != 3 && !rows.containsKey(m.thread)) {
                User u = find(users, x -> x.id, m.thread, "user");
                rows.put(m.thread, row("uid", u.id, "name", u.name, "user_category", categoryName(u),
                        "section_id", section, "user_id", u.id));
            }
        }
        return ok("Conversations", new ArrayList<>(rows.values()));
    }

    // ---- rows and lookups

    private Map<String, Object> registration(User u) {
        return row("unique_id", u.id, "user_name", u.name, "user_email_id", u.email, "user_mobile_number", u.mobile,
                "user_section", sectionName(u.section), "user_registered_date", u.registered);
    }

    private Map<String, Object> userInfo(User u) {
        return row("user_id", u.id, "user_name", u.name, "user_email_id", u.email, "user_category", categoryName(u),
                "user_section", sectionName(u.section), "user_teacher_name", u.category.equals("2") ? teacherName(u) : null,
                "mobile_number", u.mobile);
    }

    private boolean isTeacher(User u) { return u.active && u.approval.equals("1") && u.category.equals("1"); }
    private static String categoryName(User u) { return CATEGORIES[Integer.parseInt(u.category)]; }
    private String sectionName(String id) { return sections.stream().filter(s -> s.id.equals(id)).map(s -> s.name).findFirst().orElse(""); }
    private String teacherName(User u) { return users.stream().filter(t -> t.id.equals(u.teacher)).map(t -> t.name).findFirst().orElse(""); }

    private User user(String id) { return find(users, u -> u.active ? u.id : null, id, "user"); }
    private User teacher(String id) { return find(users, u -> isTeacher(u) ? u.id : null, id, "teacher (an approved teacher's user_id)"); }
    private Section section(String id) { return find(sections, s -> s.id, id, "section"); }
    private Subject subject(String id) { return find(subjects, s -> s.id, id, "subject"); }
    private Topic topic(String id) { return find(topics, t -> t.id, id, "topic"); }
    private Doc doc(String id) { return find(docs, d -> d.id, id, "document"); }

    private static String docType(String id) {
        if (!id.matches("[1-6]")) throw new Fail("Unknown document type: " + id);
        return id;
    }

    private static String category(String id) {
        if (!id.matches("[1-3]")) throw new Fail("Unknown user category: " + id);
        return id;
    }

    private static String approval(String value) {
        if (!value.equals("1") && !value.equals("2")) throw new Fail("Status must be 1 (approve) or 2 (reject)");
        return value;
    }

    private static <T> T find(List<T> items, Function<T, String> id, String key, String what) {
        for (T item : items) {
            if (key.equals(id.apply(item))) return item;
        }
        throw new Fail("Unknown " + what + ": " + key);
    }

    private static <T> List<Object> list(List<T> items, Predicate<T> filter, Function<T, Object> row) {
        List<Object> rows = new ArrayList<>();
        for (T item : items) {
            if (filter.test(item)) rows.add(row.apply(item));
        }
        return rows;
    }

    /** True when nothing is wanted (an empty filter) or the value is the wanted one. */
    private static boolean same(String value, String wanted) { return wanted.isEmpty() || value.equals(wanted); }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static Map<String, Object> reply(String status, String message, Object data) {
        return row("status", status, "status_message", message, "data", data);
    }

    private static Map<String, Object> ok(String message, Object data) { return reply("success", message, data); }

    // ---- request, ids, files

    private String opt(String key) {
        JsonElement e = in.get(key);
        if (e == null || e.isJsonNull()) return "";
        return (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    private String req(String key) {
        String value = opt(key);
        if (value.isEmpty()) throw new Fail("Missing field: " + key);
        return value;
    }

    private Upload needFile() {
        if (file == null) throw new Fail("Missing file");
        return file;
    }

    private String next(String kind) { return String.valueOf(seq.merge(kind, 1, Integer::sum)); }
    private static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

    /** Saves an upload under uploads/ and answers its path relative to the base URL. */
    private String store(Upload upload) {
        String name = next("file") + "_" + upload.name().replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(dir.resolve("uploads").resolve(name), upload.bytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "uploads/" + name;
    }

    private String replace(String oldPath, Upload upload) {
        String path = store(upload);
        drop(oldPath);
        return path;
    }

    private void drop(String path) {
        try {
            if (path != null && path.startsWith("uploads/")) Files.deleteIfExists(dir.resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void save() {
        try {
            Path tmp = dir.resolve("store.json.tmp");
            Files.writeString(tmp, GSON.toJson(this), StandardCharsets.UTF_8);
            Files.move(tmp, dir.resolve("store.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
