/*
 * The page runtime's client script (XSP), in plain JavaScript without Dojo: it holds the members that the runtime
 * writes into a page (its event handlers, with their submit, the fields' client checks, the partial updates and the
 * modified flag, a file upload's form found by its client id, a section's header links, the focus, the scroll
 * position kept across a post, the partial update's timeout, the confirm and delete-selected simple actions'
 * questions) and those that the page client executes in it (a page tab's save), which tells the page client
 * through the bridge element XspBridgeOut (its name the message, its value the JSON parameters, then a change event).
 */
var XSP = (function() {
	var onLoads = [], loaded = false, validators = {}, dirty = false, dirtyMessage = null, submitting = false, submitValue = null, dirtyValid = true;
	// The page's save handler (its "ondirtysave" event), and the form of the field changed last.
	var saveId = null, dirtyForm = null;
	window.addEventListener("load", function() {
		loaded = true;
		for(var i = 0; i < onLoads.length; i++) {
			onLoads[i]();
		}
	}, false);
	// The window's unload asks the user to confirm leaving a modified page, unless the page is submitted.
	function onUnload(e) {
		if(dirty && !submitting && dirtyMessage) {
			e.returnValue = dirtyMessage;
			return dirtyMessage;
		}
	}
	function text(v) {
		return v == null ? "" : String(v);
	}
	function formOf(e) {
		while(e && text(e.nodeName).toLowerCase() != "form") {
			e = e.parentNode;
		}
		return e;
	}
	// Sends the message through the bridge element, when the page has one.
	function bridge(msg, params) {
		var o = document.getElementById("XspBridgeOut");
		if(o) {
			o.setAttribute("name", msg);
			o.setAttribute("value", JSON.stringify(params));
			var e = document.createEvent("Events");
			e.initEvent("change", true, true);
			o.dispatchEvent(e);
		}
	}
	// Shows the message (asks it, when confirming) in the page client's dialog, which answers in XspBridgeIn; with no
	// answer, in the browser's. The answer of a question: true for OK.
	function show(message, confirming) {
		var answer = document.getElementById("XspBridgeIn");
		if(answer) {
			answer.setAttribute("value", "");
		}
		bridge(confirming ? "XSP.confirm" : "XSP.alert", {text: text(message)});
		if(!answer || !text(answer.getAttribute("value"))) {
			return confirming ? confirm(message) : alert(message);
		}
		return JSON.parse(answer.getAttribute("value")).returnvalue === true;
	}
	// Tests the value against a date or time pattern (the server's SimpleDateFormat letters): the ISO form of the
	// date ("yyyy-MM-dd", "THH:mm:ss" or both), or null when the value does not match or a number is out of range.
	// A value in that ISO form, all its digits given (as the date/time helper's renderer writes it), is tested against
	// it first, then against the pattern (patternOnly: the pattern alone).
	function parseDate(value, pattern, date, time, patternOnly) {
		var iso = (date ? "yyyy-MM-dd" : "") + (time ? "'T'HH:mm:ss" : "");
		if(!patternOnly && new RegExp("^" + iso.replace(/'/g, "").replace(/[yMdHms]/g, "\\d") + "$").test(value)) {
			return parseDate(value, iso, date, time, true) || parseDate(value, pattern, date, time, true);
		}
		var re = "", letters = [], tokens = pattern.match(/'[^']*'|([A-Za-z])\1*|[^A-Za-z']+/g) || [];
		for(var i = 0; i < tokens.length; i++) {
			var t = tokens[i], c = t.charAt(0);
			if(c == "'" || !/[A-Za-z]/.test(c)) {
				re += (c == "'" ? (t.length > 2 ? t.slice(1, -1) : "'") : t).replace(/[.*+?^${}()|[\]\\]/g, "\\$&").replace(/[\s,]+/g, "[\\s,]*");
			} else {
				re += /[EaGzZX]/.test(c) || (/[ML]/.test(c) && t.length > 2) ? "([^\\d\\s,.]+)" : "(\\d{1," + (c == "y" ? 4 : Math.max(t.length, c == "S" ? 3 : 2)) + "})";
				letters.push(c);
			}
		}
		var m = new RegExp("^\\s*" + re + "\\s*$", "i").exec(value);
		if(!m) {
			return null;
		}
		var f = {y: 1970, M: 1, d: 1, H: 0, m: 0, s: 0}, pm = null;
		for(i = 0; i < letters.length; i++) {
			var v = m[i + 1], n = parseInt(v, 10);
			c = letters[i];
			if(c == "a") {
				pm = /^p/i.test(v);
			} else if(/[ML]/.test(c) && isNaN(n)) {
				n = "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(v.slice(0, 3).toLowerCase());
				f.M = n >= 0 ? n / 3 + 1 : f.M; // a name of another language is left to the server
			} else if(!isNaN(n)) {
				f[{L: "M", k: "H", h: "H", K: "H"}[c] || c] = c == "y" && v.length <= 2 ? n + (n <= new Date().getFullYear() % 100 + 20 ? 2000 : 1900) : c == "k" && n == 24 ? 0 : n;
			}
		}
		if(pm != null && f.H < 12 && pm) {
			f.H += 12;
		} else if(pm === false && f.H == 12) {
			f.H = 0;
		}
		if(f.M < 1 || f.M > 12 || f.d < 1 || f.d > new Date(f.y, f.M, 0).getDate() || f.H > 23 || f.m > 59 || f.s > 59) {
			return null;
		}
		function two(n) {
			return (n < 10 ? "0" : "") + n;
		}
		return (date ? ("000" + f.y).slice(-4) + "-" + two(f.M) + "-" + two(f.d) : "") + (time ? "T" + two(f.H) + ":" + two(f.m) + ":" + two(f.s) : "");
	}
	// Runs the client checks of the form's fields at the validation level (0: none, 1: the converters only, 2: all);
	// the first that fails shows its message, and false is returned. A disabled field (a read-only list's), which posts nothing, is not checked.
	function validate(form, level) {
		for(var id in validators) {
			var e = document.getElementById(id), v = validators[id];
			if(level < 1 || !e || e.disabled || formOf(e) != form) {
				continue;
			}
			var value = text(e.value), values = v.separator ? value.split(v.separator) : [value];
			if(level > 1 && v.required && !value.replace(/\s+/g, "")) {
				show(v.required.message);
				return false;
			}
			for(var i = 0; i < values.length; i++) {
				var converted = values[i].replace(/^\s+|\s+$/g, "");
				if(!converted) {
					continue;
				}
				if(v.converter) {
					converted = v.converter.convert(converted);
					if(converted == null) {
						show(v.converter.message);
						return false;
					}
				}
				for(var j = 0; level > 1 && j < v.validators.length; j++) {
					if(!v.validators[j].validate(converted)) {
						show(v.validators[j].message);
						return false;
					}
				}
			}
		}
		return true;
	}
	// Fills the form's hidden field of the name (the runtime writes them in each form).
	function setField(form, name, value) {
		var inputs = form.getElementsByTagName("input");
		for(var i = 0; i < inputs.length; i++) {
			if(text(inputs.item(i).getAttribute("name")) == name) {
				inputs.item(i).value = value == null ? "" : value;
			}
		}
	}
	// The functions that run before a submit (addQuerySubmitListener): the form's id, the event handler's id (any, when
	// null) and the function, whose false stops the submit.
	var querySubmits = [];
	function querySubmit(form, id) {
		for(var i = 0; i < querySubmits.length; i++) {
			var q = querySubmits[i];
			if(q.formId == text(form.getAttribute("id")) && (!q.id || q.id == id) && q.listener() === false) {
				return false;
			}
		}
		return true;
	}
	// Submits the form for the event handler id: its client checks pass first; with a refresh id, the form is posted
	// in the background and the answer (the refreshed element's markup, and its scripts) replaces that element.
	function send(form, id, validation, execId, refreshId, onStart, onComplete, onError) {
		if(!form || !validate(form, validation)) {
			return false;
		}
		if(!querySubmit(form, id)) {
			return false;
		}
		setField(form, "$$xspsubmitid", id);
		setField(form, "$$xspexecid", execId);
		setField(form, "$$xspsubmitvalue", submitValue);
		setField(form, "$$xspsubmitscroll", window.pageXOffset + "|" + window.pageYOffset);
		submitValue = null;
		if(!refreshId) {
			submitting = true;
			form.submit();
			return true;
		}
		var data = new FormData(form), request = new XMLHttpRequest();
		data.append("$$ajaxid", refreshId);
		request.open("POST", form.action || document.location.href);
		request.timeout = XSP.submitLatency;
		request.onload = function() {
			var old = document.getElementById(refreshId);
			if(request.status != 200) {
				return onError && new Function(onError)();
			}
			if(old) {
				var box = document.createElement("div");
				box.innerHTML = request.responseText;
				var scripts = box.getElementsByTagName("script");
				old.outerHTML = request.responseText;
				for(var i = 0; i < scripts.length; i++) {
					new Function(scripts[i].text)();
				}
			}
			return onComplete && new Function(onComplete)();
		};
		request.onerror = request.ontimeout = function() {
			return onError && new Function(onError)();
		};
		if(onStart) {
			new Function(onStart)();
		}
		request.send(data);
		return true;
	}
	// Listens to the event of the target element (the handler's id when null): the handler's script runs with the
	// event, and unless it answers false, the submit or partial update follows.
	function attach(id, targetId, event, script, submits, validation, execId, refreshId, onStart, onComplete, onError) {
		var e = document.getElementById(targetId || id);
		if(e) {
			e.addEventListener(event.replace(/^on/, ""), function(thisEvent) {
				if(script && script(thisEvent) === false || !submits) {
					return;
				}
				thisEvent.preventDefault();
				send(formOf(e), id, validation, execId, refreshId, onStart, onComplete, onError);
			}, false);
		}
	}
	function converter(message, convert) {
		return {message: message, convert: convert};
	}
	function validator(message, validate) {
		return {message: message, validate: validate};
	}
	return {
		/** Runs the function once the page has loaded (at once when it has). */
		addOnLoad: function(f) {
			if(loaded) {
				f();
			} else {
				onLoads.push(f);
			}
		},
		/** The element of the client id. */
		getElementById: function(id) {
			return document.getElementById(id);
		},
		/**
		 * A section's header link shows its body (the closed header's link, notInitiallyVisible true) or hides it (the
		 * open header's): the headers swap, and the section's hidden field "_closed" keeps the state for the server.
		 */
		initSectionScript: function(linkId, sectionId, notInitiallyVisible) {
			var link = document.getElementById(linkId), show = !!notInitiallyVisible;
			if(link) {
				link.addEventListener("click", function() {
					var parts = {_open: show, _close: !show, _contents: show}, closed = document.getElementById(sectionId + "_closed");
					for(var p in parts) {
						var e = document.getElementById(sectionId + p);
						if(e) {
							e.setAttribute("style", parts[p] ? "display: block;" : "display: none;");
						}
					}
					if(closed) {
						closed.value = String(!show);
					}
					document.getElementById(sectionId).setAttribute("aria-expanded", String(show));
				}, false);
			}
		},
		/** Gives the focus to the element of the id. */
		setFocus: function(id) {
			var e = document.getElementById(id);
			if(e) {
				e.focus();
			}
		},
		/** Scrolls the loaded page to the position it had when posted (a submit sends it in $$xspsubmitscroll, "x|y"). */
		scrollWindow: function(x, y) {
			XSP.addOnLoad(function() {
				window.scrollTo(x, y);
			});
		},
		/** How long a partial update waits for its answer, in milliseconds (0: no limit); the application may set it. */
		submitLatency: 0,
		/**
		 * Attaches an event handler: its client id, the id of the element it listens to (null: the handler's own), the
		 * event ("onclick"), its client script's function (or null), whether it submits, the validation level (0
		 * immediate, 1 no validators, 2 all) and the id of the component that the server executes (or none).
		 */
		attachEvent: function(id, targetId, event, script, submit, validation, execId) {
			saveId = event == "ondirtysave" ? id : saveId;
			attach(id, targetId, event, script, submit, validation, execId);
		},
		/** As attachEvent, always submitting, in the background: the answer replaces the element of refreshId. */
		attachPartial: function(id, targetId, execId, event, script, validation, refreshId, onStart, onComplete, onError) {
			attach(id, targetId, event, script, true, validation, execId, refreshId || id, onStart, onComplete, onError);
		},
		/** The client checks of the field id: its required check, its converter (both may be null), its validators, and the separator of its values. */
		attachValidator: function(id, required, converter) {
			var checks = Array.prototype.slice.call(arguments, 3), separator = typeof checks[checks.length - 1] == "string" ? checks.pop() : null;
			validators[id] = {required: required, converter: converter, validators: checks, separator: separator};
		},
		RequiredValidator: function(message) {
			this.message = message;
		},
		IntConverter: function(message) {
			return converter(message, function(v) {
				return /^[-+]?\d+$/.test(v) ? parseInt(v, 10) : null;
			});
		},
		NumberConverter: function(decimal, thousands, message) {
			return converter(message, function(v) {
				v = v.split(thousands).join("").split(decimal).join(".");
				return /^[-+]?(\d+\.?\d*|\.\d+)([eE][-+]?\d+)?$/.test(v) ? parseFloat(v) : null;
			});
		},
		DateConverter: function(pattern, message) {
			return converter(message, function(v) {
				return parseDate(v, pattern, true, false);
			});
		},
		TimeConverter: function(pattern, message) {
			return converter(message, function(v) {
				return parseDate(v, pattern, false, true);
			});
		},
		DateTimeConverter: function(datePattern, timePattern, message) {
			return converter(message, function(v) {
				return parseDate(v, datePattern + " " + timePattern, true, true);
			});
		},
		/** The value matches the expression, whole; an expression of one character class (a keyword's), each character. */
		RegExpValidator: function(expression, message) {
			return validator(message, function(v) {
				return new RegExp("^(?:" + expression + ")" + (/^\[[^\]]*\]$/.test(expression) ? "*" : "") + "$").test(String(v));
			});
		},
		NumberRangeValidator: function(min, max, message) {
			return validator(message, function(v) {
				v = parseFloat(v);
				return !isNaN(v) && (min == null || v >= min) && (max == null || v <= max);
			});
		},
		/** The converted value (ISO) lies between the ISO bounds (null: none). */
		DateTimeRangeValidator: function(min, max, message) {
			return validator(message, function(v) {
				return (min == null || v >= min) && (max == null || v <= max);
			});
		},
		/**
		 * A change of the field marks the page modified, for the prefix of its save handler's id (the form's id, where
		 * the handler is the form's; else the field's form's).
		 */
		attachDirtyListener: function(id) {
			var e = document.getElementById(id);
			if(e) {
				e.addEventListener("change", function() {
					dirtyForm = formOf(e);
					XSP._setDirty(true, saveId ? saveId.slice(0, saveId.lastIndexOf(":")) : text(dirtyForm && dirtyForm.getAttribute("id")));
				}, false);
			}
		},
		/** Leaving the modified page asks the user, with the message. */
		attachDirtyUnloadListener: function(message) {
			dirtyMessage = message;
			window.addEventListener("beforeunload", onUnload, false);
		},
		_setDirtyMessage: function(message) {
			dirtyMessage = message;
			bridge("XSP._setDirtyMessage", {message: message});
		},
		/** Marks the page modified or not, and tells the page client (which enables its save for the form). */
		_setDirty: function(flag, formId) {
			dirty = flag;
			bridge("XSP._setDirty", {flag: flag, formId: formId});
		},
		/** The value the next submit sends ($$xspsubmitvalue). */
		setSubmitValue: function(value) {
			submitValue = value;
		},
		/** Runs the form's client checks before its save (their message shown); the save follows only when they pass. */
		_validateDirtyForm: function(formId, id) {
			dirtyValid = validate(document.getElementById(formId) || dirtyForm, 2);
			return dirtyValid;
		},
		/**
		 * Saves the modified form: submits it for the save event handler id, when its client checks passed. A refused
		 * save tells the page client as a page error (the message shown last), which ends its wait for the save.
		 */
		_saveDirtyForm: function(event, id, formId, script, submit, immediate) {
			dirtyValid = (immediate || dirtyValid) && submit && (!script || script() !== false) && send(document.getElementById(formId) || dirtyForm, id, 0);
			if(dirtyValid) {
				dirty = false;
			} else {
				var out = document.getElementById("XspBridgeOut");
				bridge("XSP.errorHandler", {msg: text(JSON.parse(out && out.getAttribute("value") || "{}").text), url: document.location.href, line: 0});
			}
		},
		/** Tells the page client whether the page let its save submit. */
		_isAllowDirtySubmitClient: function() {
			bridge("XSP._setAllowDirtySubmit", {flag: dirtyValid});
		},
		/** Shows the message: the page client's dialog, else the browser's. */
		alert: function(message) {
			show(message, false);
		},
		/** Asks the message: the page client's dialog, else the browser's; true for OK. */
		confirm: function(message) {
			return show(message, true);
		},
		/** The function runs before a submit of the form formId for the event handler id (any, when null); its false stops it. */
		addQuerySubmitListener: function(formId, listener, id) {
			querySubmits.push({formId: formId, listener: listener, id: id});
		},
		/** The event of the element targetId (id's, when null) asks the message first; Cancel stops its default (a submit). */
		attachSimpleConfirmSubmit: function(id, targetId, event, message) {
			var e = document.getElementById(targetId || id);
			if(e) {
				e.addEventListener(event.replace(/^on/, ""), function(thisEvent) {
					if(!XSP.confirm(message)) {
						thisEvent.preventDefault();
					}
				}, true);
			}
		},
		/** Whether a row of the view panel has its check box (the id's last part) ticked. */
		isViewPanelRowSelected: function(viewPanelId, checkboxId) {
			var panel = document.getElementById(viewPanelId), inputs = panel ? panel.getElementsByTagName("input") : [];
			for(var i = 0; i < inputs.length; i++) {
				if(inputs.item(i).checked && text(inputs.item(i).getAttribute("id")).slice(-checkboxId.length - 1) == ":" + checkboxId) {
					return true;
				}
			}
			return false;
		},
		/** Asks the page client to show its native control in the embed id (a view panel's, a rich text's), in the plug-in's window handle (none: 0). */
		_embedControl: function(id, handle) {
			bridge("XSP._embedControl", {id: id, handle: String(parseInt(handle, 10) || 0)});
		},
		/** Tells the page client that the window of the embed id was resized, focused or left. */
		_refresh: function(id) {
			bridge("XSP._refresh", {id: id});
		}
	};
})();
