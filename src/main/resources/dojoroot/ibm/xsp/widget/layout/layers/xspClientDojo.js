/*
 * The page runtime's client script (XSP), in plain JavaScript without Dojo: it holds only
 * the members that a page calls to run its event handlers' client scripts once the page has loaded.
 */
var XSP = (function() {
	var onLoads = [], loaded = false;
	window.addEventListener("load", function() {
		loaded = true;
		for(var i = 0; i < onLoads.length; i++) {
			onLoads[i]();
		}
	});
	return {
		/** Runs the function once the page has loaded (at once when it has). */
		addOnLoad: function(f) {
			if(loaded) {
				f();
			} else {
				onLoads.push(f);
			}
		},
		/**
		 * Attaches an event handler's client script: the handler's client id, the id of the element it
		 * listens to (null: the handler's own), the event ("onclick"), the script's function (or null),
		 * then the submit flag, the validation level and the executed component's id, which a handler
		 * that does not submit leaves unused. The script gets the event (thisEvent).
		 */
		attachEvent: function(id, targetId, event, script, submit, validation, execId) {
			var e = document.getElementById(targetId || id);
			if(e && script) {
				e.addEventListener(event.replace(/^on/, ""), script);
			}
		}
	};
})();
