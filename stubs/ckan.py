# Stand-in for a CKAN site's action API (/api/3/action/...), for the back end to call here.
# Keeps datasets and groups in memory, filled only by what is posted. Usage: python3 stubs/ckan.py [PORT]
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse, parse_qs

store = {"package": {}, "group": {}}


class Handler(BaseHTTPRequestHandler):
	def answer(self, result=None, error=None):
		body = {"success": True, "result": result} if error is None else {"success": False, "error": {"__type": error[0], "message": error[1]}}
		data = json.dumps(body).encode()
		self.send_response(200 if error is None else {"Not Found Error": 404, "Authorization Error": 403, "Validation Error": 409}[error[0]])
		self.send_header("Content-Type", "application/json;charset=utf-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def do_GET(self):
		url = urlparse(self.path)
		action = url.path.rsplit("/", 1)[-1]
		query = {k: v[0] for k, v in parse_qs(url.query).items()}
		if action in ("package_show", "group_show"):
			found = store[action[:-5]].get(query.get("id"))
			return self.answer(found) if found is not None else self.answer(error=("Not Found Error", "Not found"))
		if action == "package_search":
			text = query.get("q", "").lower()
			results = [d for d in store["package"].values() if any(text in str(v).lower() for v in d.values())]
			return self.answer({"count": len(results), "results": results})
		self.answer(error=("Not Found Error", "Not found"))

	def do_POST(self):
		action = urlparse(self.path).path.rsplit("/", 1)[-1]
		body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
		if not self.headers.get("Authorization"):
			return self.answer(error=("Authorization Error", "Access denied"))
		if action not in ("package_create", "group_create"):
			return self.answer(error=("Not Found Error", "Not found"))
		if "name" not in body:
			return self.answer(error=("Validation Error", "Missing value: name"))
		store[action[:-7]][body["name"]] = body
		self.answer(body)


if __name__ == "__main__":
	HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 5000), Handler).serve_forever()
