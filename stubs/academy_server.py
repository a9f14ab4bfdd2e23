#!/usr/bin/env python3
"""Stand-in for the academy's web API, which can't be had here.

It serves, on 127.0.0.1, the endpoints that the app's native requests call, computed from
academy_data.json beside it: the token names the user, filters and pages apply, and updates last
while the server runs. Free items (price 0) are open to every user; the stand-in grants no
purchase, so paid ones stay locked.

    python3 stubs/academy_server.py [--port 8080]
"""
import argparse
import base64
import binascii
import json
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

SITE = "https://academy.example/"
DATA = json.loads((Path(__file__).with_name("academy_data.json")).read_text(encoding="utf-8"))
UPLOADS = {}  # path -> picture bytes sent through api_profile.php


def user_for(token):
    return next((u for u in DATA["users"] if token and u["token"] == token), None)


def matches(text, query):
    return query.lower() in (text or "").lower()


def login(form, _user):
    user = next((u for u in DATA["users"] if u["email"].lower() == form.get("email", "").lower()), None)
    if not user or user["password"] != form.get("password"):
        return {"status": "error", "message": "Invalid email or password"}
    return {"status": "success", "token": user["token"], "username": user["username"]}


def forgot_password(form, _user):
    email = form.get("email", "")
    if any(u["email"].lower() == email.lower() for u in DATA["users"]):
        return {"status": "success", "message": "A reset link has been sent to " + email}
    return {"status": "error", "message": "No account was found with that email address"}


def dashboard(_form, user):
    return {"status": "success", "data": {
        "username": user["username"],
        "total_courses": sum(1 for c in DATA["courses"] if c["price"] == 0),
        "total_flashcards": sum(1 for p in DATA["flashcard_packages"] if p["price"] == 0),
        "total_mocks": sum(1 for t in DATA["mock_tests"] if t["price"] == 0),
        "today_minutes": user["today_minutes"],
        "daily_goal": user["daily_goal"]}}


def profile(form, user):
    if form.get("action") == "update_profile":
        if not form.get("username", "").strip():
            return {"status": "error", "message": "Name cannot be empty"}
        for key in ("username", "phone", "bio"):
            user[key] = form.get(key, "")
        if form.get("profile_pic_base64"):
            try:
                picture = base64.b64decode(form["profile_pic_base64"])
            except (binascii.Error, ValueError):
                return {"status": "error", "message": "The picture could not be read"}
            user["profile_pic"] = "uploads/profile_%d.jpg" % user["id"]
            UPLOADS[user["profile_pic"]] = picture
    elif form.get("action") != "fetch":
        return {"status": "error", "message": "Unknown action"}
    return {"status": "success", "data": {k: user[k] for k in ("username", "phone", "bio", "profile_pic")}}


def update_goal(form, user):
    try:
        goal = int(form.get("goal_minutes", ""))
    except ValueError:
        goal = 0
    if goal <= 0:
        return {"status": "error", "message": "The goal must be a number of minutes"}
    user["daily_goal"] = goal
    return {"status": "success", "daily_goal": goal}


def mock_test_item(test):
    item = {k: test[k] for k in ("id", "title", "description", "category_name", "duration_minutes", "total_marks", "price")}
    item["has_access"] = test["price"] == 0
    return item


def mock_tests(_query, _user):
    return {"status": "success", "data": [mock_test_item(t) for t in DATA["mock_tests"]]}


def mock_test_details(query, user):
    test = next((t for t in DATA["mock_tests"] if str(t["id"]) == query.get("test_id")), None)
    if not test:
        return {"status": "error", "message": "Mock test not found"}
    details = dict(test, has_access=test["price"] == 0, history=[
        {"score": r["score"], "total": test["total_marks"], "percentage": r["score"] * 100 // test["total_marks"],
         "created_at": r["created_at"]}
        for r in DATA["results"] if r["user_id"] == user["id"] and r["test_id"] == test["id"]])
    return {"status": "success", "data": details}


def courses(query, user):
    search = query.get("search", "")
    category = query.get("category", "All") or "All"
    found = [c for c in DATA["courses"]
             if (matches(c["title"], search) or matches(c["description"], search))
             and (category == "All" or category in c["tags"])]
    page, limit = max(int(query.get("page", 1)), 1), max(int(query.get("limit", 10)), 1)
    data = [{"id": c["id"], "title": c["title"], "description": c["description"], "tags": c["tags"], "image_url": "",
             "progress_percentage": user["progress"].get(str(c["id"]), 0),
             "target_url": SITE + "course.php?id=%d" % c["id"],
             "is_locked": c["price"] > 0,
             "price_text": "🔒 Rs. %d" % c["price"] if c["price"] > 0 else "Free"}
            for c in found[(page - 1) * limit:page * limit]]
    return {"status": "success", "code": 200, "data": data}


def flashcards(query, _user):
    if "package_id" not in query:
        return {"status": "success", "view_mode": "packages", "data": [
            {"id": p["id"], "title": p["title"], "description": p["description"], "price": p["price"],
             "total_cards": sum(f["total_cards"] for f in p["folders"]), "has_access": p["price"] == 0,
             "image_url": p["image_url"]}
            for p in DATA["flashcard_packages"]]}
    package = next((p for p in DATA["flashcard_packages"] if str(p["id"]) == query["package_id"]), None)
    if not package:
        return {"status": "error", "message": "Package not found"}
    if package["price"] > 0:
        return {"status": "error", "message": "This package is locked"}
    return {"status": "success", "view_mode": "folders", "data": package["folders"]}


# path -> (handler, needs a known token)
POSTS = {"api_login.php": (login, False), "api_forgot_password.php": (forgot_password, False),
         "api_dashboard.php": (dashboard, True), "api_profile.php": (profile, True),
         "api_update_goal.php": (update_goal, True)}
GETS = {"api_mocktests.php": mock_tests, "api_mocktest_details.php": mock_test_details,
        "api_courses.php": courses, "api_flashcards.php": flashcards}


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, content_type="application/json", status=200, headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        path = url.path.lstrip("/")
        if path in UPLOADS:
            return self.reply(UPLOADS[path], "image/jpeg")
        if path not in GETS:
            return self.reply({"status": "error", "message": "Not found"}, status=404)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        user = user_for(query.get("token"))
        if not user:
            return self.reply({"status": "error", "code": 401, "message": "Session expired"})
        self.reply(GETS[path](query, user))

    def do_POST(self):
        path = urlsplit(self.path).path.lstrip("/")
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        if path not in POSTS:
            return self.reply({"status": "error", "message": "Not found"}, status=404)
        handler, needs_user = POSTS[path]
        user = user_for(form.get("token"))
        if needs_user and not user:
            return self.reply({"status": "error", "code": 401, "message": "Session expired"})
        body = handler(form, user)
        cookie = [("Set-Cookie", "PHPSESSID=%s; path=/" % secrets.token_hex(16))] if path == "api_login.php" and body["status"] == "success" else []
        self.reply(body, headers=cookie)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Academy stand-in on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
