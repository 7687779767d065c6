/*
 * Stand-in for the Dojo toolkit (not shipped, see README), served where the pages name it: only the widget registry's
 * dijit.byId, as the rich text's load and submit scripts call it. The editor of an id is the page's textarea of that id
 * (the real editor, its toolbar and formatting, is the host's): init and initForEdit let it show its text, getValue
 * gives its text, and isModified tells whether a text differs from the one it held when the page was loaded.
 */
var dijit = (function() {
	var editors = {};
	function Editor(e) {
		var loaded = e.value;
		this.node = e;
		this.init = this.initForEdit = function() {
			e.rows = 10;
			e.cols = 80;
		};
		this.getValue = function() {
			return e.value;
		};
		this.isModified = function(value) {
			return value != loaded;
		};
	}
	return {
		byId: function(id) {
			var e = document.getElementById(id);
			if(e && String(e.nodeName).toLowerCase() == "textarea") {
				return editors[id] && editors[id].node == e ? editors[id] : (editors[id] = new Editor(e));
			}
		}
	};
})();
