/*
 * Builds the source lines of one generated Java method, either directly into given Lines at a
 * tracked index or into its own Lines that finished() later splices into the file at the
 * inserter's index. Text is gathered with append or a and written as one indented line by end().
 * indent and outdent change the prefix and nesting level, and variables declared at a level are
 * forgotten when that level closes. In the index-based form, a shift listener keeps the index in
 * place when the file's lines move; finished() unregisters it and must be the last call.
 */
package com.ibm.xsp.page.translator;

import com.ibm.commons.util.FastStringBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodCreationInfo {
	public static interface MethodIndexComputer {
		public int getInsertIndex();
	}

	/**
	 * Maps names in scope to their wrappers; _varAndLevel records the nesting level of each stored
	 * name so that outdent can drop it.
	 */
	private Map<String, ValueWrapper>	_variables		= new HashMap<String, ValueWrapper>();

	private FileCreationInfo.ShiftListener	_listener;
	private FastStringBuffer				_buffer			= new FastStringBuffer();
	private FileCreationInfo				_file;
	private int								_index;
	private Lines							_methodLines;
	private String							_indent			= "        ";
	private int								_level			= 2;
	private MethodIndexComputer				_inserter;
	private List<Object[]>					_varAndLevel	= new ArrayList<Object[]>();

	public String getIndent() {
		return this._indent;
	}

	/**
	 * The lines created by the method will be inserted into the class file lines at the position computed be the
	 * inserter *after* the method has been generated.
	 */
	public MethodCreationInfo(FileCreationInfo file, MethodIndexComputer inserter, String indent) {
		this._methodLines = new Lines();
		this._index = 0;
		this._file = file;
		this._inserter = inserter;
		this._indent = indent;
	}

	public MethodCreationInfo(FileCreationInfo file, Lines methodLines, int index, String indent) {
		this._methodLines = methodLines;
		this._index = index;
		this._file = file;
		this._indent = indent;

		this._listener = new FileCreationInfo.ShiftListener() {
			public void shifted(int mark, int shift) {
				// A shift at or before the insertion point moves that point by the same amount, so
				// new lines still follow content already written.
				if (mark <= _index) {
					_index += shift;
				}
			}
		};
		file.addShiftListener(this._listener);
	}

	/**
	 * Returns the current insertion index and then advances it, so consecutive content calls write
	 * lines in order.
	 */
	public int inc() {
		return this._index++;
	}

	public MethodCreationInfo append(String what) {
		this._buffer.append(what);
		return this;
	}

	public MethodCreationInfo a(String what) {
		return append(what);
	}
	public void end(String what) {
		this._buffer.append(what.toString());
		end();
	}

	public void end() {
		content(this._buffer);
		this._buffer.clear();
	}

	public String get() {
		String r = this._buffer.toString();
		this._buffer.clear();
		return r;
	}

	public String get(String end) {
		append(end);
		return get();
	}

	public void content(String what) {
		this._methodLines.insert(inc(), 5, this._indent + what);
	}

	public void content(StringBuffer what) {
		this._methodLines.insert(inc(), 5, this._indent + what);
	}

	public void content(FastStringBuffer what) {
		this._methodLines.insert(inc(), 5, this._indent + what);
	}

	public void whitespace() {
		this._methodLines.insert(inc(), 4, "");
	}

	public Lines getMethodLines() {
		return this._methodLines;
	}

	public void insert(int position, String what) {
		this._methodLines.insert(inc(), position, this._indent + what);
	}

	public void insert(int insertPosition, int position, String what) {
		// When the line goes at or before the current index, the index is advanced so that later
		// lines still follow the previous one.
		if (insertPosition <= this._index) {
			inc();
		}
		this._methodLines.insert(insertPosition, position, this._indent + what);
	}

	protected void storeVariable(String name, ValueWrapper wrapper) {
		this._variables.put(name, wrapper);
		this._varAndLevel.add((new Object[] { name, Integer.valueOf(this._level) }));
	}

	public ValueWrapper addParameter(String name, Class<?> type) {
		ValueWrapper wrapper = new ValueWrapper(name, type);
		storeVariable(name, wrapper);
		return wrapper;
	}

	public ValueWrapper addReserved(String prefix, ValueWrapper wrapper) {
		return addVariableOrReserved(wrapper, prefix, true, true);
	}

	public ValueWrapper addReserved(String prefix, ValueWrapper wrapper, boolean finishWithSemicolon) {
		return addVariableOrReserved(wrapper, prefix, true, finishWithSemicolon);
	}

	public ValueWrapper getVariable(String name) {
		return this._variables.get(name);
	}

	public void indent() {
		this._indent += "    ";
		this._level++;
	}

	public void outdent() {
		// Removes one four-space step of indent and forgets every variable declared at the level
		// being closed. The loop steps i back after each removal so that the element shifted into
		// slot i is still checked. If the indent is shorter than four characters, substring
		// throws.
		this._indent = this._indent.substring("    ".length());
		Integer levelToRemove = Integer.valueOf(this._level--);
		for (int i = 0; i < this._varAndLevel.size(); i++) {
			Object[] data = this._varAndLevel.get(i);
			if (levelToRemove.equals(data[1])) {
				this._varAndLevel.remove(i--);
				this._variables.remove(data[0]);
			}
		}
	}

	public void insertAll(Lines lines) {
		this._methodLines.insertAll(this._index, lines);
		this._index += lines.size();
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		int limit = (this._methodLines.size() < 10) ? this._methodLines.size() : 10;
		for (int i = this._index - limit; i < this._index; i++) {
			out.append(this._methodLines.getAtIndex(i).getValue()).append('\n');
		}
		return out.toString();
	}

	public void closeBlock() {
		outdent();
		content("}");
	}

	public void openBlock(String block) {
		content(block);
		indent();
	}

	public void elseBlock() {
		outdent();
		content("} else {");
		indent();
	}

	public void finished() {
		if (this._inserter != null) {
			// A place of -1 from the inserter means the method lines are not spliced into the
			// file.
			int place = this._inserter.getInsertIndex();
			if (-1 != place) {
				this._file.getLines().insertAll(place, getMethodLines());
			}
		}
		if (this._listener != null) {
			this._file.removeShiftListener(this._listener);
			this._listener = null;
		}
		// After this, getVariable and any variable declaration fail with a NullPointerException.
		this._variables = null;
	}

	protected ValueWrapper addVariableOrReserved(ValueWrapper wrapper, String name, boolean isReserved,
			boolean block) {
		int retry = 2;
		String newName = name;
		// Finds a free name by appending 2, 3 and so on; for example, if "row" is taken the result
		// is "row2", then "row3". Only reserved callers may use a reserved variable name, and only
		// on the first try.
		while (getVariable(newName) != null || Variables.isJavaReservedName(newName)
				|| (Variables.isReservedVariableName(newName) && (!isReserved || retry != 2))) {
			newName = name + retry++;
		}
		// Emits "Type name = value" with the imported type name, adding the initializer only when
		// a value reference exists and the semicolon only when block is true.
		String importedVarName = wrapper.getImportedName(this);
		StringBuffer buf = new StringBuffer(importedVarName);
		String def = wrapper.getValueRef();
		buf.append(" ").append(newName);
		if (def != null) {
			buf.append(" = ").append(def);
		}
		if (block) {
			buf.append(';');
		}
		content(buf.toString());
		ValueWrapper newWrapper = new ValueWrapper(newName, wrapper.getJavaClass());
		storeVariable(newName, newWrapper);
		return newWrapper;
	}

	public String addImport(Class<?> cls) {
		return this._file.addImport(cls);
	}

	public ValueWrapper addVariable(ValueWrapper wrapper, String name) {
		return addVariable(wrapper, name, true);
	}

	public ValueWrapper addVariable(ValueWrapper wrapper, String name, boolean block) {
		return addVariableOrReserved(wrapper, name, false, block);
	}

	public void setVariableValue(ValueWrapper var, String value) {
		append(var.getValueRef()).append(" = ").append(value).end(";");
	}
}
