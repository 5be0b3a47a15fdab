"""Stand-in for the DMS lock-management server, which can't be had here: a small working
replacement for the three requests the library posts, listening on 127.0.0.1 only.

    python3 stubs/dms_server.py PORT

Its app, users and keys are in dms_data.json beside it. Tokens live in memory until it stops.
"""
import hashlib
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "dms_data.json")) as f:
    DATA = json.load(f)
TOKENS = {}  # token -> user name


def signed(form):
    """SIGN is the upper-case MD5 of the other non-empty fields, sorted, then &APPKEY=."""
    if form.get("APPID") != DATA["APPID"]:
        return False
    plain = "&".join(k + "=" + v for k, v in sorted(form.items()) if k != "SIGN" and v)
    plain += "&APPKEY=" + DATA["APPKEY"]
    return form.get("SIGN") == hashlib.md5(plain.encode("utf-8")).hexdigest().upper()


def app_login(form):
    if not form.get("PASSWORD") or DATA["users"].get(form.get("USERNAME")) != form["PASSWORD"]:
        return {"result": "3"}
    token = secrets.token_hex(16)
    TOKENS[token] = form["USERNAME"]
    return {"result": "0", "token": token}


def user_keys(form):
    return [key for key in DATA["keys"] if key["KEYUSERNAME"] == TOKENS.get(form.get("TOKEN"))]


def devices_list(form):
    if form.get("TOKEN") not in TOKENS:
        return {"result": "4"}
    return {"result": "0", "AppkeyList": user_keys(form)}


def remote_open_lock(form):
    if form.get("TOKEN") not in TOKENS:
        return {"result": "4"}
    if not any(key["KEY_ID"] == form.get("KEY_ID") for key in user_keys(form)):
        return {"result": "5"}
    return {"result": "0"}


ROUTES = {"/dms/app/appLogin": app_login, "/dms/app/devicesList": devices_list,
          "/dms/app/remoteOpenLock": remote_open_lock}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        form = dict(parse_qsl(body, keep_blank_values=True))
        reply = route(form) if signed(form) else {"result": "2"}
        data = json.dumps(reply).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("DMS stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
