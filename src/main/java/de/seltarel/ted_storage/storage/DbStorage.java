/*
 * Saves documents and their pages to relational tables through a StorageAccess connection source,
 * and rebuilds them on load. Each public method that queries opens its own Connection, runs its
 * statements, commits and closes the connection in a finally block. Most of them catch and log
 * exceptions and return a default result (null, an empty collection, -1, 0 or false). A page is
 * flattened into ds_block, ds_line and ds_part rows plus a props table keyed by whichever ids
 * apply, and getPage reads them back parent-first. Cached matrices live in confmats, and storePage
 * turns them into per-page streams that renderPages returns.
 */
package de.seltarel.ted_storage.storage;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import de.seltarel.api.types.TEDbase;
import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDline.Orientation;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.jobs.JobScheduler2;
import de.seltarel.ted.storage.DBSQLException;
import de.seltarel.ted.types.Base;
import de.seltarel.ted.types.Block;
import de.seltarel.ted.types.CCache;
import de.seltarel.ted.types.ConfMatStore;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.types.ImageOnDemand;
import de.seltarel.ted.types.Line;
import de.seltarel.ted.types.Page;
import de.seltarel.ted.types.Part;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted_storage.sql.Connection;
import de.seltarel.ted_storage.sql.PropertyWriter;
import de.seltarel.ted_storage.sql.ResultCursor;
import de.seltarel.ted_storage.sql.StorageAccess;
import de.seltarel.ted_storage.sql.TypedValue;
import de.seltarel.ted_storage.text.PartKeys;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the database storage backend.
 */
public class DbStorage implements Storage, Backend {

	private static final Logger2 LOG = Logger2.forClass(DbStorage.class);

	/**
	 * Stores the amount of relevant path elements of URLs (eg, file: URLs). Zero elements
	 * means no URL will be persisted.
	 */
	public static int filenameLength = 3;

	/**
	 * Read by hasDocument, removeDocument, listPageIds and deletePage. When true, the id string is
	 * bound as it is; otherwise it goes through Integer.parseInt, which throws
	 * NumberFormatException to the caller for a non-numeric id.
	 */
	public static boolean useStringIds = false;

	/**
	 * Organizer handed to loaded documents.
	 */
	private RecoConfig organizer;

	/**
	 * Handed, with organizer, to every Document that loadDocument builds; set through setFilter.
	 */
	private JobScheduler2 scheduler;

	private String lastName = null;

	/**
	 * Supplies every connection and PropertyWriter used in this class.
	 */
	private final StorageAccess dbSource;

	private final Storage parentStorage;

	/**
	 * Creates a new storage backed by a database implementation.
	 * @param parent storage handed to loaded documents; this storage is used if null
	 * @param dbSource the db source
	 */
	public DbStorage(Storage parent, StorageAccess dbSource) {
		this.dbSource = dbSource;
		this.parentStorage = parent;

		// This is a static ConfMat call made on each construction, so it is not tied to this
		// instance.
		ConfMat.setCompressionRestProb(0.05);
	}

	/**
	 * Gets the database access.
	 * @return db access
	 */
	@Override
	public final StorageAccess getAccess() {
		return dbSource;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void shutdown() {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setObserver(RecoConfig organizer) {
		this.organizer = organizer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setFilter(JobScheduler2 scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int insertDocument(TEDdocument doc) {
		// Only the document-level props rows (page_id NULL) are rewritten, in one transaction. A
		// stored net.* row survives unless the document carries the same name. Every other row,
		// including net.id, is replaced by the document's current values. On failure the error is
		// logged, nothing is committed, and the local id is still returned.
		LOG.log(Logger2.TRACE, "upsert document");

		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final List<TypedValue> args = new LinkedList<TypedValue>();
		// The query and the delete below each have one placeholder and share this list.
		args.add(new TypedValue(doc.getLocalID()));

		// Stored net.* names other than net.id. writeProperties uses them to avoid adding a second
		// net.<spec.type> row when one already exists.
		try (ResultCursor rs = conn.queryWithArgs("props", new String[] {
				"name" },
				"doc_id = ? AND page_id IS NULL AND name LIKE 'net.%'" +
				" AND NAME <> 'net.id'",
				args);) {

			Set<String> propertySet = new LinkedHashSet<>();
			while (rs.next())
				propertySet.add(rs.getString(1));

			// delete all properties except the net.* ones; net.id itself is deleted too
			conn.delete("props",
					"doc_id = ? AND page_id IS NULL " +
							"AND (name NOT LIKE 'net.%' OR NAME = 'net.id')",
					args);

			// net.* properties present on the document are deleted so they can be rewritten
			for (String key : ((Document) doc).exportInclProps().keySet()) {
				// net.id is skipped because the delete above already removed it. Each other net.*
				// key gets its own delete, so the new values replace the stored ones instead of
				// being added beside them.
				if (key.startsWith("net.") && !key.equals("net.id")) {
					List<TypedValue> args2 = new LinkedList<TypedValue>();
					args2.add(new TypedValue(doc.getLocalID()));
					args2.add(new TypedValue(key));
					conn.delete("props",
							"doc_id = ? AND page_id IS NULL AND name = ?", args2);
				}
			}

			// The null page, block, line and part ids mark these rows as document-level, which
			// matches the page_id IS NULL filter in loadDocument.
			writeProperties(conn, doc.getLocalID(), null, null, null, null, doc,
					propertySet);

			// The commit runs only after every delete and insert; an exception skips it.
			conn.commit();

		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return doc.getLocalID();
	}

	/**
	 * Writes the incl props first, then the excl props. The incl column tells them apart on
	 * reload. Both passes check the same existingNames, which is not updated as rows are inserted.
	 */
	private final void writeProperties(Connection conn, Integer docID, Integer pageID,
			Integer blockID, Integer lineID, Integer partID, TEDbase entity,
			Set<String> existingNames) {
		// properties incl
		writePropertySet(conn, docID, pageID, blockID, lineID, partID, entity,
				existingNames, true);
		// properties excl
		writePropertySet(conn, docID, pageID, blockID, lineID, partID, entity,
				existingNames, false);
	}

	/**
	 * Inserts one props row for each (key, value) pair, so a key with three values gives three
	 * rows. Values are stored as toString() text, or as null. The five ids are written as given,
	 * nulls included, and their pattern of nulls places the row in the hierarchy.
	 */
	private final void writePropertySet(Connection conn, Integer docID, Integer pageID,
			Integer blockID, Integer lineID, Integer partID, TEDbase entity,
			Set<String> existingNames, boolean incl) {

		Map<String, ? extends Set<Object>> map;

		if (incl)
			map = ((Base) entity).exportInclProps();
		else
			map = ((Base) entity).exportExclProps();

		// get spec.type
		Object specType = null;
		// Only the first value of spec.type in its set's iteration order is used. If the key is
		// absent, specType stays null and no derived net.<spec.type> row is written.
		for (String key : map.keySet()) {
			if (key.equals("spec.type")) {
				specType = map.get(key).iterator().next();
				break;
			}
		}

		// One writer serves every row, so it is cleared before each fill.
		final PropertyWriter writer = dbSource.getWriter();
		for (String key : map.keySet()) {
			for (Object propertyValue : map.get(key)) {
				String value;
				if (propertyValue != null)
					value = propertyValue.toString();
				else
					value = null;

				// net.id is additionally written as net.<spec.type> unless that name
				// already exists
				if (key.equals("net.id") && specType != null
						&& !existingNames.contains("net." + specType)
						&& !map.containsKey("net." + specType)) {
					// Example: with spec.type X and net.id 42, this writes net.X = 42, and the
					// insert below still writes net.id = 42. Nothing is derived if the entity
					// itself has a net.X key.
					writer.clear();
					writer.putInt("doc_id", docID);
					writer.putInt("page_id", pageID);
					writer.putInt("block_id", blockID);
					writer.putInt("line_id", lineID);
					writer.putInt("part_id", partID);
					writer.putString("name", "net." + specType);
					writer.putBoolean("incl", incl);
					writer.putString("value", value);
					conn.insertRow("props", writer);
				}

				writer.clear();
				writer.putInt("doc_id", docID);
				writer.putInt("page_id", pageID);
				writer.putInt("block_id", blockID);
				writer.putInt("line_id", lineID);
				writer.putInt("part_id", partID);
				writer.putString("name", key);
				writer.putBoolean("incl", incl);
				writer.putString("value", value);
				conn.insertRow("props", writer);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasDocument(String docID) {
		// Stays false if the query fails, so an error reads the same as an absent document. It is
		// true only when ds_doc has a row for the id.
		boolean ret = false;

		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final List<TypedValue> args = new LinkedList<TypedValue>();
		if (useStringIds)
			args.add(new TypedValue(docID));
		else
			args.add(new TypedValue(Integer.parseInt(docID)));

		try (
				// go through result set
				ResultCursor rs = conn.queryWithArgs("ds_doc",
						new String[] {
						"doc_id"
				}, "doc_id = ?", args);) {
			ret = rs.next();
			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return ret;
	}

	/**
	 * Passes no filter, so every ds_doc id is read. Ids read before an error are still returned.
	 */
	private final List<Integer> listDocumentIds() {
		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final List<Integer> documentIDs = new LinkedList<Integer>();

		try (
				// go through result set
				ResultCursor rs = conn.queryWithArgs("ds_doc",
						new String[] {
						"doc_id"
				}, null, null);) {

			while (rs.next())
				documentIDs.add(rs.getInt(1));

			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return documentIDs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<TEDdocument> listDocuments() {
		// Uses one connection for the id listing and one more per document. loadDocument returns
		// null for an absent or failed document, and such nulls are added to the list as they are.
		final List<TEDdocument> ret = new LinkedList<TEDdocument>();

		for (Integer docID : listDocumentIds())
			ret.add(loadDocument(docID));

		return ret;
	}

	/**
	 * Returns null when ds_doc has no row for docID or any step fails. The new Document's storage
	 * is parentStorage when set, otherwise this.
	 */
	private final TEDdocument loadDocument(int docID) {
		String lastName = null;

		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final List<TypedValue> args = Arrays.asList(new TypedValue(docID));

		Document document = null;

		try (
				// go through result set
				ResultCursor rs = conn.queryWithArgs("ds_doc",
						new String[] {
						"doc_id"
				}, "doc_id = ?", args);) {

			// Both cursors are opened before the existence check, so the props query also runs for
			// a missing document.
			try (
					// document-level properties (no page id)
					ResultCursor rs2 = conn.queryWithArgs("props",
							new String[] {
							"name",
							"incl",
							"value"
					}, "doc_id = ? AND page_id IS NULL", args);) {

				// create document if possible
				if (rs.next()) {
					document = new Document(parentStorage != null ? parentStorage : this,
							this.organizer, this.scheduler, docID, false);

					// fill document with properties
					while (rs2.next()) {
						String key = lastName = rs2.getString(1);
						boolean incl = rs2.getBoolean(2);
						String val = rs2.getString(3);

						// Passes the stored incl flag with each row. Values come back as strings
						// whatever their type was, because writePropertySet stored their
						// toString() text.
						document.property(false, false, incl, true, false, key, val);
					}
				} else
					document = null;

				conn.commit();
			}

		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return document;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int insertPage(TEDpage page) {
		// get database connection
		final Connection conn = dbSource.getConnection();
		// Rewrites one page in a single transaction. It keeps stored net.* names other than net.id
		// and keeps stored confmat keys, and clears the page's other props, its filename row and
		// its block, line and part rows. It then updates ds_page, re-inserts the tree and appends
		// only confmats with new keys. Errors are logged and the local id is returned in every
		// case.
		conn.open();

		final List<TypedValue> args = new LinkedList<TypedValue>();
		// The ids are bound as doc_id then page_id; every filter below that uses args names them
		// in that order.
		args.add(new TypedValue(page.getParent().getLocalID()));
		args.add(new TypedValue(page.getLocalID()));

		try (ResultCursor rs = conn.queryWithArgs("props", new String[] {
				"name" },
				"doc_id = ? AND page_id = ? AND block_id IS NULL" +
						" AND name LIKE 'net.%' AND NAME <> 'net.id'",
				args);) {
			// Stored confmat keys are collected so that only new keys are inserted at the end.
			// Stored matrices are never rewritten or removed here, even if the page's cache no
			// longer holds them.
			try (ResultCursor rs2 = conn.queryWithArgs("confmats", new String[] {
					"cache_key" }, "doc_id = ? AND page_id = ?", args);) {

				// Only page-level names (block_id IS NULL) are collected. The delete below covers
				// every level of the page, so net.* rows on blocks, lines and parts also survive,
				// but they are not in this set.
				Set<String> propertySet = new LinkedHashSet<>();
				while (rs.next())
					propertySet.add(rs.getString(1));

				Set<String> confmatSet = new LinkedHashSet<>();
				while (rs2.next())
					confmatSet.add(rs2.getString(1));

				// delete all properties of the page except the net.* ones; net.id is
				// deleted too
				conn.delete("props", "doc_id = ? AND page_id = ? " +
						"AND (name NOT LIKE 'net.%' OR NAME = 'net.id')", args);

				// The old filename row is always removed. A new one is written only when
				// filenameLength is positive and the page has meta.url or user.filename.
				conn.delete("filenames", "doc_id = ? AND page_id = ?", args);

				final PropertyWriter writer = dbSource.getWriter();
				// If the block below is skipped, for example because filenameLength is 0, url
				// stays null and ds_page.url is set to null.
				String url = null;
				// meta.url takes precedence over user.filename. Example with filenameLength 3: a
				// file: URL keeps its last three path elements via IdUtils.lastPathElements, a
				// non-file URL is stored whole, and user.filename is always shortened.
				if (filenameLength > 0 && (page.hasProperties("user.filename") ||
						page.hasProperties("meta.url"))) {
					String filename;
					if (page.hasProperties("meta.url")) {
						// The casts expect String values. Any other type throws
						// ClassCastException, which is logged, and the transaction is not
						// committed.
						url = (String) page.getProperty("meta.url");
						if (url.startsWith("file:")) {
							filename = IdUtils.lastPathElements(url, filenameLength);
						} else {
							filename = url;
						}
					} else {
						url = (String) page.getProperty("user.filename");
						filename = IdUtils.lastPathElements(url, filenameLength);
					}
					writer.putInt("doc_id", page.getParent().getLocalID());
					writer.putInt("page_id", page.getLocalID());
					writer.putString("filename", filename);
					conn.insertRow("filenames", writer);
				}

				// The writer is reset so that only url and md5 go into the ds_page update.
				writer.clear();
				writer.remove("poly");
				writer.putString("url", url);
				// Needs a Page whose on-demand image is present; a null image throws and the
				// commit is skipped.
				writer.putString("md5", ((Page) page).getODImage().getMD5());

				conn.executeUpdate("ds_page", writer, "doc_id = ? AND page_id = ?", args);
				// Child rows are removed before re-insertion, so blocks, lines or parts dropped
				// from the page in memory also disappear from the table.
				conn.delete("ds_block", "doc_id = ? AND page_id = ?", args);
				conn.delete("ds_line", "doc_id = ? AND page_id = ?", args);
				conn.delete("ds_part", "doc_id = ? AND page_id = ?", args);

				// inserting page properties
				writeProperties(conn, page.getParent().getLocalID(), page.getLocalID(),
						null, null, null, page, propertySet);

				// Children are written only for a valid page. An invalid page keeps its ds_page
				// row and props but has no child rows, because they were deleted above.
				if (((Page) page).isValid()) {
					// Each level is inserted before its children and is followed by its props. The
					// ids are repeated so that each props row carries the full path down to its
					// level.
					for (TEDblock block : page.getChildren()) {
						// insert block with polygon
						writer.clear();
						writer.putInt("doc_id", page.getParent().getLocalID());
						writer.putInt("page_id", page.getLocalID());
						writer.putInt("block_id", block.getLocalID());
						writer.putPolygon("poly", block.getPolygon().getPolygon());
						writer.putDouble("angle", block.getAngle());
						conn.insertRow("ds_block", writer);

						// inserting block properties
						writeProperties(conn, page.getParent().getLocalID(),
								page.getLocalID(),
								block.getLocalID(), null, null, block, propertySet);

						for (TEDline line : block.getChildren()) {
							// insert line with polygon
							writer.clear();
							writer.putInt("doc_id", page.getParent().getLocalID());
							writer.putInt("page_id", page.getLocalID());
							writer.putInt("block_id", block.getLocalID());
							writer.putInt("line_id", line.getLocalID());
							// A line without a polygon of its own is stored with a null poly, so
							// no polygon it would report from elsewhere is saved.
							writer.putPolygon("poly", (((Line) line).hasOwnPolyon() ?
									line.getPolygon().getPolygon() : null));
							writer.putDouble("angle", line.getAngle());
							// Stored as one character: h for HORIZONTAL, v otherwise. getPage maps
							// h back to HORIZONTAL and any other character to VERTICAL.
							writer.putString("orientation",
									line.getOrientation().equals(Orientation.HORIZONTAL)
											? "h" : "v");
							conn.insertRow("ds_line", writer);

							// insert line properties
							writeProperties(conn, page.getParent().getLocalID(),
									page.getLocalID(),
									block.getLocalID(), line.getLocalID(), null, line,
									propertySet);

							for (TEDpart part : line.getChildren()) {
								// insert part with polygon
								writer.clear();
								writer.putInt("doc_id", page.getParent().getLocalID());
								writer.putInt("page_id", page.getLocalID());
								writer.putInt("block_id", block.getLocalID());
								writer.putInt("line_id", line.getLocalID());
								writer.putInt("part_id", part.getLocalID());
								writer.putPolygon("poly", part.getPolygon().getPolygon());
								writer.putDouble("angle", part.getAngle());
								writer.putString("reference", (((Part) part).getReference()));
								conn.insertRow("ds_part", writer);

								// insert part properties
								writeProperties(conn, page.getParent().getLocalID(),
										page.getLocalID(),
										block.getLocalID(), line.getLocalID(),
										part.getLocalID(), part,
										propertySet);

							}
						}
					}
				}

				// Each new matrix is written with toShortStream(bos, false). getPage reads it back
				// with fromShortBuffer and the same false flag, wrapping the bytes in native byte
				// order.
				Map<String, ConfMat> map = ((CCache) ((Page) page).getConfMatCache())
						.export();
				for (String key : map.keySet()) {

					if (!confmatSet.contains(key)) {

						ConfMat conf = map.get(key);
						writer.clear();
						writer.putInt("doc_id", page.getParent().getLocalID());
						writer.putInt("page_id", page.getLocalID());
						writer.putString("cache_key", key);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						conf.toShortStream(bos, false);
						writer.putBytes("confmat", bos.toByteArray());
						conn.insertRow("confmats", writer);
					}
				}

				conn.commit();
			}
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return page.getLocalID();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int removeDocument(String docID) {
		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		// Deletes nothing. It counts the ds_page rows for the document and returns that count. The
		// value stays -1 when no row comes back or the query fails.
		int docid = -1;
		final List<TypedValue> args = new LinkedList<TypedValue>();
		if (useStringIds)
			args.add(new TypedValue(docID));
		else
			args.add(new TypedValue(Integer.parseInt(docID)));

		try (
				// go through result set
				ResultCursor rs = conn.queryWithArgs("ds_page",
						new String[] {
						"count(*)"
				}, "doc_id = ?", args);) {
			if (rs.next())
				docid = rs.getInt(1);
			else
				docid = -1;
			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return docid;
	}

	/**
	 * Returns page ids in cursor order; ids read before a failure are kept.
	 */
	private final List<Integer> listPageIds(String docID) {
		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final List<Integer> pageIDs = new LinkedList<Integer>();
		final List<TypedValue> args = new LinkedList<TypedValue>();
		if (useStringIds)
			args.add(new TypedValue(docID));
		else
			args.add(new TypedValue(Integer.parseInt(docID)));

		try (
				// go through result set
				ResultCursor rs = conn.queryWithArgs("ds_page", new String[] {
						"page_id" },
						"doc_id = ?", args);) {

			while (rs.next())
				pageIDs.add(rs.getInt(1));

			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return pageIDs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Set<Integer> findPageNumbers(int docID, Map<String, Object> props) {
		// Builds one OR branch per entry. A null value only requires the name to be present;
		// otherwise name and value must both match. Pages are kept only when their matching row
		// count equals props.size(). Example: {a=1, b=null} gives the filter name = ? AND value =
		// ? OR name = ? and keeps pages with two matching rows.
		final List<Map.Entry<String, Object>> entryList = new LinkedList<Map.Entry<String, Object>>(
				props.entrySet());
		String pField = "";

		for (Map.Entry<String, Object> entry : entryList) {
			if (entry.getValue() == null) {
				final String field = "name = ?";
				pField += ((pField.length() > 0) ? " OR " : "") + field;
			} else {
				final String field = "name = ? AND value = ?";
				pField += ((pField.length() > 0) ? " OR " : "") + field;
			}
		}

		final List<TypedValue> args = new LinkedList<TypedValue>();
		args.add(new TypedValue(docID));
		// Args follow the branch order: docID, then for each entry its key and, only when it is
		// non-null, its value as a string. Both loops must therefore walk the same entryList.
		for (final Map.Entry<String, Object> entry : entryList) {
			args.add(new TypedValue(entry.getKey()));
			if (entry.getValue() != null)
				args.add(new TypedValue(entry.getValue().toString()));
		}

		// get result set
		final Connection conn = dbSource.getConnection();
		conn.open();

		final Set<Integer> pages = new LinkedHashSet<Integer>();

		try (ResultCursor qr = conn.queryFiltered("props",
				new String[] {
				"page_id"
		}, "doc_id = ? AND page_id IS NOT NULL" +
				" AND block_id IS NULL AND (" + pField + ")", args, "page_id",
				"count(page_id) = " + props.size(), null, null);) {
			while (qr.next()) {
				pages.add(qr.getInt(1));
			}
			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return pages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final TEDpage getPage(int docID, int pageID) {
		// Reads the six tables for one page at once and attaches rows parent-first: blocks, then
		// lines under their block, then parts under their line, then confmats, then props. A
		// missing ds_page row throws inside the try; it is logged and null is returned.
		String lastName = null;
		final List<TypedValue> args = new LinkedList<TypedValue>();
		args.add(new TypedValue(docID));
		args.add(new TypedValue(pageID));

		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		// page to be loaded
		Page page = null;

		try (
				// get data for page
				ResultCursor pageRows = conn.queryWithArgs("ds_page",
						new String[] {
						"url",
						"md5"
				}, "doc_id = ? AND page_id = ?",
						args);
				ResultCursor blockRows = conn.queryWithArgs("ds_block",
						new String[] {
						"block_id",
						"poly",
						"angle"
				}, "doc_id = ? AND page_id = ?",
						args);
				ResultCursor lineRows = conn.queryWithArgs("ds_line",
						new String[] {
						"block_id",
						"line_id",
						"poly",
						"angle",
						"orientation"
				}, "doc_id = ? AND page_id = ?",
						args);
				ResultCursor partRows = conn.queryWithArgs("ds_part",
						new String[] {
						"block_id",
						"line_id",
						"part_id",
						"poly",
						"angle",
						"reference"
				}, "doc_id = ? AND page_id = ?",
						args);
				ResultCursor confMatRows = conn.queryWithArgs("confmats",
						new String[] {
						"cache_key",
						"confmat"
				}, "doc_id = ? AND page_id = ?",
						args);
				ResultCursor propRows = conn.queryWithArgs("props",
						new String[] {
						"block_id",
						"line_id",
						"part_id",
						"name",
						"incl",
						"value"
				}, "doc_id = ? AND page_id = ?",
						args);) {
			Map<String, ConfMat> map;

			if (!pageRows.next())
				throw new RuntimeException("Page D" + docID + ".P" + pageID +
						" does not exist in database!");

			// create page with details
			String url = pageRows.getString(1);
			URL u = (url != null && !url.startsWith("content://") ? new URL(url) : null);
			String md5 = pageRows.getString(2);
			ImageOnDemand oda = new ImageOnDemand(null, u, md5, null);
			// loadDocument opens its own connection while this one is still open.
			Page p = new Page(oda, loadDocument(docID), pageID, false, false, true);
			// page is set as soon as the Page exists, so an error in a later loop returns a partly
			// filled page rather than null.
			page = p;

			while (blockRows.next()) {
				int blockID = blockRows.getInt(1);
				Polygon2DInt poly = blockRows.getPolygon(2);
				double angle = blockRows.getDouble(3);
				Block b = new Block(p.getID() + ".B" + blockID, p, poly, angle);
				p.addChildren(b);
			}

			while (lineRows.next()) {
				int blockID = lineRows.getInt(1);
				int lineID = lineRows.getInt(2);
				Polygon2DInt poly = lineRows.getPolygon(3);
				double angle = lineRows.getDouble(4);
				String orientationString = lineRows.getString(5);
				// charAt(0) needs a non-empty orientation string. h gives HORIZONTAL and any other
				// character gives VERTICAL.
				char orientation = orientationString.charAt(0);

				TEDblock b = p.getChild(p.getID() + ".B" + blockID);
				Line l = new Line(b.getID() + ".L" + lineID, b, poly, angle, (orientation == 'h' ?
						Orientation.HORIZONTAL : Orientation.VERTICAL));
				((Block) b).addChildren(l);
			}

			while (partRows.next()) {
				int blockID = partRows.getInt(1);
				int lineID = partRows.getInt(2);
				int partID = partRows.getInt(3);
				Polygon2DInt poly = partRows.getPolygon(4);
				double angle = partRows.getDouble(5);
				String reference = partRows.getString(6);

				// The line id is rebuilt from the page id. It matches the id built above because
				// each block's id is page id + .B + blockID.
				TEDline l = p.getChild(p.getID() + ".B" + blockID)
						.getChild(p.getID() + ".B" + blockID + ".L" + lineID);
				Part part = new Part(l.getID() + ".P" + partID, l, poly, angle, reference);
				((Line) l).addChildren(part);
			}

			// create confmat cache

			map = new LinkedHashMap<String, ConfMat>();
			// If two rows share a key, the later row replaces the earlier one in the map.
			while (confMatRows.next())
				map.put(confMatRows.getString(1), ConfMat.fromShortBuffer(
						ByteBuffer.wrap(confMatRows.getBytes(2)).order(ByteOrder.nativeOrder())
								.asShortBuffer(), false));

			((CCache) p.getConfMatCache()).restore(map);

			// The first null among block_id, line_id and part_id sets the level. A null block_id
			// means the page, a null line_id means a block, a null part_id means a line, and no
			// nulls means a part.
			while (propRows.next()) {
				Integer blockID = propRows.isNull(1) ? null : propRows.getInt(1);
				Integer lineID = propRows.isNull(2) ? null : propRows.getInt(2);
				Integer partID = propRows.isNull(3) ? null : propRows.getInt(3);
				String key = lastName = propRows.getString(4);
				boolean incl = propRows.getBoolean(5);
				String val = propRows.getString(6);

				if (blockID == null)
					((Base) p).property(false, false, incl, true, false, key, val);
				else if (lineID == null)
					((Base) p.getChild(String.valueOf(blockID))).property(false, false,
							incl, true, false, key, val);
				else if (partID == null)
					((Base) p.getChild(String.valueOf(blockID))
							.getChild(String.valueOf(lineID))).property(false, false, incl,
									true, false, key, val);
				else
					((Base) p.getChild(String.valueOf(blockID))
							.getChild(String.valueOf(lineID)).getChild(String.valueOf(partID)))
							.property(false, false, incl, true, false, key, val);
			}

			conn.commit();

		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return page;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<TEDpage> getPages(int docID) {
		// Each getPage call reloads the document and opens its own connections. A failed load adds
		// null or a partly built page.
		List<TEDpage> ret = new LinkedList<TEDpage>();

		for (Integer pageID : listPageIds(String.valueOf(docID)))
			ret.add(getPage(docID, pageID));

		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<TEDpage> getPagesByNumber(int docID, List<Integer> pageNumbers) {
		// The numbers are used directly as page_id values, in the order given and with duplicates
		// kept.
		List<TEDpage> ret = new LinkedList<TEDpage>();

		for (Integer pageID : pageNumbers)
			ret.add(getPage(docID, pageID));

		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int deletePage(String docID, int pageID) {
		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		try {
			final List<TypedValue> args = new LinkedList<TypedValue>();
			if (useStringIds)
				args.add(new TypedValue(docID));
			else
				args.add(new TypedValue(Integer.parseInt(docID)));
			// pageID is bound to page_id in both filters below.
			args.add(new TypedValue(pageID));

			// These calls are not caught here, so a failure reaches the caller. Otherwise the
			// result is always 1.
			conn.delete("ds_page", "doc_id = ? AND page_id = ?", args);
			// Only ds_page and props rows are removed here. Block, line, part, confmat, filename
			// and stream rows for the page are left in place.
			conn.delete("props", "doc_id = ? AND page_id = ?", args);

			conn.commit();
		} finally {
			conn.close();
		}

		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, Set<Object>> getPageAttributes(int docID, String name) {
		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final List<TypedValue> args = new LinkedList<TypedValue>();
		args.add(new TypedValue(docID));
		args.add(new TypedValue(name));

		final Map<String, Set<Object>> attributes = new LinkedHashMap<String, Set<Object>>();

		try (
				// go through result set
				ResultCursor rs = conn.queryWithArgs("props", new String[] {
						"page_id",
						"value" },
						"doc_id = ? AND page_id IS NOT NULL" +
								" AND block_id IS NULL AND name = ?", args);) {
			while (rs.next()) {
				// create attributes
				final String tempKey = "D" + docID + ".P" + rs.getInt(1);
				Set<Object> tempValues = attributes.get(tempKey);
				if (tempValues == null) {
					tempValues = new HashSet<Object>();
					attributes.put(tempKey, tempValues);
				}
				tempValues.add(rs.getString(2));
			}

			conn.commit();

		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return attributes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, String> getMetadata() {
		// get database connection
		final Connection conn = dbSource.getConnection();
		conn.open();

		final Map<String, String> metadata = new LinkedHashMap<String, String>();

		try (
				// go through result set
				ResultCursor result = conn.queryWithArgs("filenames",
						new String[] {
						"doc_id",
						"page_id",
						"filename"
				}, null, null);) {
			// Reads every row in the table, across all documents. A later row with the same
			// D<doc>.P<page> key replaces an earlier one.
			while (result.next())
				metadata.put("D" + result.getString(1) + ".P" + result.getInt(2),
						result.getString(3));
			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		return metadata;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final int nextDocumentId() {
		// get database connection
		final Connection conn = dbSource.getConnection();
		// A failure is logged and then rethrown as DBSQLException rather than swallowed. The id is
		// the first column of the create_doc() query, which names no table.
		conn.open();

		int id = 0;

		try (
				// go through result set
				ResultCursor rs1 = conn.queryWithArgs(null, new String[] {
						"create_doc()" }, null, null);) {
			rs1.next();
			id = rs1.getInt(1);
			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
			throw new DBSQLException(getClass(), e);
		} finally {
			conn.close();
		}

		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final int countPages(int docID) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final TEDdocument findDocumentByName(String docID) {
		// Parses the number that IdUtils extracts for the D tag. A non-numeric result throws
		// NumberFormatException to the caller.
		return loadDocument(Integer.parseInt(IdUtils.extractIdNumber(docID, "D")));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final int nextPageId(int docID) {
		// get database connection
		final Connection conn = dbSource.getConnection();
		// create_page(?) is bound to docID, and failures are rethrown as they are in
		// nextDocumentId.
		conn.open();

		int id = 0;

		try (
				// go through result set
				ResultCursor rs1 = conn.queryWithArgs(null, new String[] {
						"create_page(?)" }, null,
						Arrays.asList(new TypedValue(docID)));) {
			rs1.next();
			id = rs1.getInt(1);
			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
			throw new DBSQLException(getClass(), e);
		} finally {
			conn.close();
		}

		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final int countPagesIn(int docID, int docRevision) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final TEDpage findPageByName(String pageID) {
		// Both numbers come from the same id string, by the D and P tags.
		return getPage(Integer.parseInt(IdUtils.extractIdNumber(pageID, "D")),
				Integer.parseInt(IdUtils.extractIdNumber(pageID, "P")));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final int deletePageByName(String pageID) {
		// Forwards to deletePage with the page number bound to page_id.
		return deletePage(IdUtils.extractIdNumber(pageID, "D"),
				Integer.parseInt(IdUtils.extractIdNumber(pageID, "P")));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean storePage(TEDpage page) {
		// Works only when the page has net.id. For each part it selects cache keys that start with
		// a prefix built from the page numbers and the part's bounding box. The key whose rest
		// equals textclassifier.id becomes the target, and every other key is collected in a list.
		// The two are paired in a ConfMatStore, and a case-sensitive and a case-insensitive stream
		// are then written in one transaction.
		String waID = null;
		String topicTreeID = null;

		if (page.hasProperties("net.id"))
			waID = page.getProperty("net.id").toString();

		if (page.hasProperties("textclassifier.id"))
			topicTreeID = page.getProperty("textclassifier.id").toString();

		if (waID != null) {

			Map<String, ConfMat> map = ((CCache) ((Page) page).getConfMatCache())
					.export();

			List<Part> parts = new LinkedList<Part>();

			for (TEDblock block : page.getChildren()) {
				for (TEDline line : block.getChildren()) {
					for (TEDpart part : line.getChildren()) {
						parts.add((Part) part);
					}
				}
			}

			int docNum = Integer.parseInt(IdUtils.extractIdNumber(page.getID(), "D"));
			int pageNum = Integer.parseInt(IdUtils.extractIdNumber(page.getID(), "P"));

			Map<Part, ConfMatStore> matches = new LinkedHashMap<Part, ConfMatStore>();

			for (Part part : parts) {
				Rectangle2DInt r2d = part.getPolygon().getPolygon().getBounds();
				String startPrefix = "D" + docNum + ".P" + pageNum + "_" + r2d.x + "." +
						r2d.y + "." + (r2d.w + 1) + "." + (r2d.h + 1) + "_";

				List<ConfMat> others = new LinkedList<ConfMat>();
				ConfMat target = null;
				for (String key : map.keySet()) {
					if (key.startsWith(startPrefix)) {
						// replace removes every occurrence of the prefix, not only the leading
						// one. If topicTreeID is null, no key equals it and target stays null.
						if (key.replace(startPrefix, "").equals(topicTreeID)) {
							target = map.get(key);
						} else {
							others.add(map.get(key));
						}
					}
				}

				// One part with no non-target matrices makes the whole page return false before
				// any connection is opened.
				if (others.isEmpty()) {
					LOG.log(Logger2.ERROR,
							"could not match parts and confmats; " +
									"aborting to write stream to database");
					return false;
				}
				matches.put(part, new ConfMatStore(target, others));
			}

			// A page without parts counts as stored: true is returned and the database is not
			// touched.
			if (matches.isEmpty()) {
				LOG.log(Logger2.INFO, "no parts for ID: D" + docNum + ".P" + pageNum);
				return true;
			}

			// get database connection
			final Connection conn = dbSource.getConnection();
			conn.open();

			boolean success = false;

			try {
				// Both passes run even if the first one fails, and the commit happens either way.
				// A false result can therefore still leave one stream written.
				boolean success1 = writeStream(conn, matches, page, docNum, pageNum,
						true);
				boolean success2 = writeStream(conn, matches, page, docNum, pageNum,
						false);
				success = success1 && success2;
				conn.commit();

			} catch (Exception e) {
				LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
			} finally {
				conn.close();
			}

			return success;

		} else {
			LOG.log(Logger2.WARN, "did not find property name in page props: net.id; " +
					"aborting to write stream to database");
			return false;
		}
	}

	/**
	 * Appends this page's matrices after any stored stream bytes for the same doc, page and case
	 * flag, then replaces that row. Null matrices are skipped with a warning. In the
	 * case-insensitive pass each matrix is upper-cased first. Each one is tagged via
	 * PartKeys.encodeKey with the part, the store's mat and specType before toShortStream appends
	 * it. Errors return false.
	 */
	private final boolean writeStream(Connection conn, Map<Part, ConfMatStore> matches,
			TEDpage page, int docNum, int pageNum, boolean caseSensitive) {
		final List<TypedValue> conditions = new LinkedList<TypedValue>();
		conditions.add(new TypedValue(docNum));
		conditions.add(new TypedValue(pageNum));
		conditions.add(new TypedValue(caseSensitive));

		// get spec type
		String specType = null;
		// A missing spec.type is logged, and an empty spec type is used so that encodeKey still
		// gets a non-null value.
		Object specTypeValue = page.getProperty("spec.type", false);
		if (specTypeValue != null)
			specType = specTypeValue.toString();
		else {
			LOG.log(Logger2.WARN, "could not get spec.type");
			specType = "";
		}

		// get document version
		int version = 0;
		// A missing user.version leaves version at 0. An unparsable one also gives 0, with a
		// warning.
		try {
			if (page.hasProperties("user.version"))
				version = Integer.parseInt(page.getProperty("user.version")
						.toString());
		} catch (Exception e) {
			LOG.logThrowable(Logger2.WARN, "error while getting version", e);
			version = 0;
		}

		try (
				// go through result set
				ResultCursor rs1 = conn.queryWithArgs("streams", new String[] {
						"stream" },
						"doc_id = ? AND page_id = ? AND casesensitive = ?", conditions);) {
			ByteArrayOutputStream bos = null;

			// Only the first matching row is read. Its bytes are copied first so that new matrices
			// follow them.
			if (rs1.next()) {
				byte[] readBytes = rs1.getBytes(1);
				bos = new ByteArrayOutputStream();
				bos.write(readBytes);
			}

			if (bos == null)
				bos = new ByteArrayOutputStream();

			// create stream and insert
			try {
				for (Part part : matches.keySet()) {
					for (ConfMat target : matches.get(part).mats) {
						if (target == null) {
							LOG.log(Logger2.WARN,
									"no ConfMat for part " + part.getID());
							continue;
						}

						if (!caseSensitive)
							target = target.toUpper();

						target.setAdditionalStreamData(PartKeys.encodeKey(part,
								matches.get(part).mat, specType));

						target.getLeastCosts("");
						target.toShortStream(bos);
					}
				}

			} finally {
				if (bos != null) {
					bos.close();
				}
			}

			if (bos == null) {
				LOG.log(Logger2.ERROR,
						"could not create stream; aborting to write stream to database");
				return false;
			} else {
				final List<TypedValue> conditions2 = new LinkedList<TypedValue>();
				conditions2.add(new TypedValue(docNum));
				conditions2.add(new TypedValue(pageNum));
				conditions2.add(new TypedValue(caseSensitive));
				// Delete then insert replaces the row. Both run on the caller's connection, and
				// storePage commits them.
				conn.delete("streams",
						"doc_id = ? AND page_id = ? AND casesensitive = ?", conditions2);

				// write
				PropertyWriter writer = dbSource.getWriter();
				writer.putInt("doc_id", docNum);
				writer.putInt("page_id", pageNum);
				writer.putBoolean("casesensitive", caseSensitive);
				writer.putInt("version", version);
				writer.putBytes("stream", bos.toByteArray());

				conn.insertRow("streams", writer);
			}

			return true;

		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void removeAll(List<String> charMapEntries) {
		// Clears the whole charmaps table and refills it with the given entries in one
		// transaction. On error the commit is skipped.
		final Connection conn = dbSource.getConnection();
		conn.open();

		try {
			conn.delete("charmaps", null, null);

			final PropertyWriter writer = dbSource.getWriter();
			// Each entry becomes one charmaps row; an empty list writes none.
			for (String cm : charMapEntries) {
				writer.clear();
				writer.putString("charmap", cm);
				conn.insertRow("charmaps", writer);
			}

			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<byte[]> renderPages(Map<String, Set<Integer>> pageSet,
			boolean caseSensitive, int offset, int limit) {
		// A null or empty pageSet returns an empty list without querying. Example: {"4" = {1, 2}}
		// with caseSensitive true gives casesensitive=? AND ((doc_id=? AND page_id IN <tuple>))
		// with args true and "4". The last argument is the text "0, 10" for offset 0 and limit 10.
		List<byte[]> bytes;
		if (pageSet != null && !pageSet.isEmpty()) {
			final List<TypedValue> args = new ArrayList<TypedValue>();
			StringBuilder builder = new StringBuilder();

			builder.append("casesensitive=?");
			args.add(new TypedValue(caseSensitive));

			boolean first = true;
			for (String docID : pageSet.keySet()) {
				String pageClause = SqlSchema.formatTuple(pageSet.get(docID));

				if (!first)
					builder.append(" OR ");
				else
					builder.append(" AND (");

				builder.append("(doc_id=? AND page_id IN " + pageClause + ")");

				args.add(new TypedValue(docID));

				first = false;
			}
			builder.append(")");

			bytes = new LinkedList<byte[]>();

			final Connection conn = dbSource.getConnection();
			conn.open();

			try (ResultCursor qr = conn.queryFiltered("streams", new String[] {
					"stream" },
					builder.toString(), args, null, null, null, offset + ", " + limit);) {
				while (qr.next()) {
					byte[] readBytes = qr.getBytes(1);
					bytes.add(readBytes);
				}
				conn.commit();
			} catch (Exception e) {
				LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
			} finally {
				conn.close();
			}

		} else {
			bytes = new LinkedList<byte[]>();
		}

		return bytes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Set<Pair<String, Integer>> findPairs(String request) {
		// Intersects request_cache hits across the space-separated words, with one connection per
		// word. A word with no hits is skipped rather than emptying the result, and an empty
		// result is seeded by the next word that has hits. Example: {A, B}, then nothing, then {B,
		// C} gives {B}.
		Set<Pair<String, Integer>> pages = new LinkedHashSet<Pair<String, Integer>>();

		for (String requestPart : request.split(" ")) {

			final Connection conn = dbSource.getConnection();
			conn.open();

			try (ResultCursor qr = conn.queryWithArgs("request_cache", new String[] {
					"doc_id",
					"page_id"
			}, "request = ?", Arrays.asList(new TypedValue(requestPart)));) {
				Set<Pair<String, Integer>> tempPages = new LinkedHashSet<Pair<String, Integer>>();

				while (qr.next()) {
					tempPages.add(new Pair<String, Integer>(qr.getString(1), qr.getInt(2)));
				}

				if (!tempPages.isEmpty()) {
					if (pages.isEmpty())
						pages.addAll(tempPages);
					else
						pages.retainAll(tempPages);
				}

				conn.commit();
			} catch (Exception e) {
				LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
			} finally {
				conn.close();
			}
		}

		return pages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int countPagesMatching(Map<String, Set<Integer>> pageSet) {
		// Builds the same per-document OR branches as renderPages, but without a casesensitive
		// term or outer parentheses. Doc ids are bound as strings.
		final StringBuilder builder = new StringBuilder();

		final List<TypedValue> args = new LinkedList<TypedValue>();

		boolean first = true;
		for (String docID : pageSet.keySet()) {
			String pageClause = SqlSchema.formatTuple(pageSet.get(docID));

			if (!first)
				builder.append(" OR ");

			builder.append("(doc_id=? AND page_id IN " + pageClause + ")");

			args.add(new TypedValue(docID));

			first = false;
		}

		final Connection conn = dbSource.getConnection();
		conn.open();

		int pages = 0;

		try (ResultCursor qr = conn.queryFiltered("confmats", new String[] {
				"COUNT(*)"
		},
				builder.toString(), args, null, null, null, null);) {
			if (qr.next()) {
				pages = qr.getInt(1);
			} else {
				pages = 0;
			}

			conn.commit();
		} catch (Exception e) {
			LOG.logThrowable(Logger2.ERROR, e.getMessage(), e);
		} finally {
			conn.close();
		}

		// Integer division halves the confmats row count: 7 rows give 3, and 8 rows give 4.
		return pages / 2;
	}
}
