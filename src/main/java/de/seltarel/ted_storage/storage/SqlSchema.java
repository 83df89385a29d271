/*
 * Builds, as an ordered list of strings, the PostgreSQL DDL for a chain of tables keyed by
 * document, page, block, line and part, plus side tables (confmats, filenames, props,
 * request_cache, ngrams, ngrams_list, streams, charmaps). The static flag DbStorage.useStringIds
 * is read on each call and decides whether every doc_id column is character varying(36) or an
 * integer, with ds_doc using serial in the integer case. Each table is emitted before any table
 * whose foreign key points at it and before its own indexes, so the list only works when run front
 * to back. formatTuple is a separate helper that renders a collection as a parenthesized,
 * comma-separated text.
 */
package de.seltarel.ted_storage.storage;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static members; getSchemaStatements builds a fresh list on every call and keeps no
 * state between calls, so the schema text can differ from one call to the next only if
 * DbStorage.useStringIds changes in between.
 */
public final class SqlSchema {
    /**
     * Returns 36 strings in both id modes: 2 for ds_doc, 3 for ds_page, 4 for confmats, 3 each for
     * ds_block, ds_line and ds_part, 2 for filenames, 5 for props, 3 for request_cache, 4 for
     * ngrams, 1 for ngrams_list, 2 for streams and 1 for charmaps. A table string bundles CREATE
     * TABLE, ALTER TABLE ... OWNER TO ted and two GRANTs separated by semicolons, so whatever runs
     * it has to accept several statements in one string, and the roles ted and operators must
     * already exist or the ALTER and GRANT parts fail.
     */
    public static List<String> getSchemaStatements() {
        // Collects every statement in run order; the per-table lists below are appended whole, so
        // a table string always lands directly ahead of its own indexes. None of the statements
        // use IF NOT EXISTS, so running the list against a database that already has these tables
        // makes the first CREATE TABLE fail.
        List<String> statements = new LinkedList<>();

        // ds_doc is the root of the hierarchy: props references it directly and ds_page references
        // it, so it has to come first in the list.
        List<String> dsDoc = new LinkedList<>();
        // The flag is read here and again before each table, so it must hold its final value
        // before the method is called; otherwise ds_doc and its child tables could be created with
        // different doc_id types and the foreign keys would fail. With strings the caller supplies
        // the 36-character id; in the else branch serial makes PostgreSQL generate the integer id
        // from a sequence. The "-- " lines inside the SQL are SQL comments, so the DROP TABLE line
        // never runs.
        if(DbStorage.useStringIds)
            // @formatter:off
            dsDoc.add("-- Table: ds_doc\n" +
                "\n" +
                "-- DROP TABLE ds_doc;\n" +
                "\n" +
                "CREATE TABLE ds_doc\n" +
                "(\n" +
                "  doc_id character varying(36) NOT NULL,\n" +
                "  CONSTRAINT ds_doc_pkey PRIMARY KEY (doc_id)\n" +
                ")\n" +
                "WITH (\n" +
                "  OIDS=FALSE\n" +
                ");\n" +
                "ALTER TABLE ds_doc\n" +
                "  OWNER TO ted;\n" +
                "GRANT ALL ON TABLE ds_doc TO ted;\n" +
                "GRANT ALL ON TABLE ds_doc TO operators;");
            // @formatter:on
        else
            // @formatter:off
            dsDoc.add("-- Table: ds_doc\n" +
                "\n" +
                "-- DROP TABLE ds_doc;\n" +
                "\n" +
                "CREATE TABLE ds_doc\n" +
                "(\n" +
                "  doc_id serial NOT NULL,\n" +
                "  CONSTRAINT ds_doc_pkey PRIMARY KEY (doc_id)\n" +
                ")\n" +
                "WITH (\n" +
                "  OIDS=FALSE\n" +
                ");\n" +
                "ALTER TABLE ds_doc\n" +
                "  OWNER TO ted;\n" +
                "GRANT ALL ON TABLE ds_doc TO ted;\n" +
                "GRANT ALL ON TABLE ds_doc TO operators;");
            // @formatter:on
        // @formatter:off
        dsDoc.add("CREATE INDEX ds_doc_doc_id_idx\n" +
        "  ON ds_doc\n" +
        "  USING btree\n" +
        "  (doc_id);");
        // @formatter:on
        statements.addAll(dsDoc);

        // ds_page has the composite primary key (doc_id, page_id) that confmats, ds_block,
        // filenames, request_cache and streams point their foreign keys at, so it must be created
        // after ds_doc and before all of them.
        List<String> dsPage = new LinkedList<>();
        // Only doc_id changes with the flag; page_id is serial in both branches, so page numbers
        // come from one sequence shared by all documents rather than restarting at 1 per document.
        // With ON DELETE CASCADE, deleting a ds_doc row removes its pages, and from there every
        // row in the tables that reference ds_page.
        if(DbStorage.useStringIds)
            // @formatter:off
            dsPage.add("-- Table: ds_page\n" +
        "\n" +
        "-- DROP TABLE ds_page;\n" +
        "\n" +
        "CREATE TABLE ds_page\n" +
        "(\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id serial NOT NULL,\n" +
        "  poly polygon,\n" +
        "  url text,\n" +
        "  md5 character(32),\n" +
        "  CONSTRAINT ds_page_pkey PRIMARY KEY (doc_id, page_id),\n" +
        "  CONSTRAINT ds_page_doc_id_fkey FOREIGN KEY (doc_id)\n" +
        "      REFERENCES ds_doc (doc_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_page\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_page TO ted;\n" +
        "GRANT ALL ON TABLE ds_page TO operators;");
            // @formatter:on
        else
            // @formatter:off
            dsPage.add("-- Table: ds_page\n" +
        "\n" +
        "-- DROP TABLE ds_page;\n" +
        "\n" +
        "CREATE TABLE ds_page\n" +
        "(\n" +
        "  doc_id integer NOT NULL,\n" +
        "  page_id serial NOT NULL,\n" +
        "  poly polygon,\n" +
        "  url text,\n" +
        "  md5 character(32),\n" +
        "  CONSTRAINT ds_page_pkey PRIMARY KEY (doc_id, page_id),\n" +
        "  CONSTRAINT ds_page_doc_id_fkey FOREIGN KEY (doc_id)\n" +
        "      REFERENCES ds_doc (doc_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_page\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_page TO ted;\n" +
        "GRANT ALL ON TABLE ds_page TO operators;");
            // @formatter:on
        // @formatter:off
        dsPage.add("CREATE INDEX ds_page_doc_id_idx\n" +
        "  ON ds_page\n" +
        "  USING btree\n" +
        "  (doc_id);");
        // @formatter:on
        // @formatter:off
        dsPage.add("CREATE INDEX ds_page_doc_id_page_id_idx\n" +
        "  ON ds_page\n" +
        "  USING btree\n" +
        "  (doc_id, page_id);");
        // @formatter:on
        statements.addAll(dsPage);

        // confmats stores one bytea blob per row, looked up by page or by cache_key through the
        // three indexes below, and its serial id is the target of the ngrams foreign key, so it
        // must precede ngrams.
        List<String> confmats = new LinkedList<>();
        // Several confmats rows may share a doc_id and page_id, because the primary key is the
        // serial id alone and no unique constraint covers (doc_id, page_id) or cache_key. Example:
        // two rows for page 7 of document 3 under different cache keys are both accepted.
        if(DbStorage.useStringIds)
            // @formatter:off
            confmats.add("-- Table: confmats\n" +
        "\n" +
        "-- DROP TABLE confmats;\n" +
        "\n" +
        "CREATE TABLE confmats\n" +
        "(\n" +
        "  id serial NOT NULL,\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  cache_key character varying(256) NOT NULL,\n" +
        "  confmat bytea NOT NULL,\n" +
        "  CONSTRAINT confmats_pkey PRIMARY KEY (id),\n" +
        "  CONSTRAINT confmats_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
        "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE confmats\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE confmats TO ted;\n" +
        "GRANT ALL ON TABLE confmats TO operators;");
            // @formatter:on
        else
            // @formatter:off
            confmats.add("-- Table: confmats\n" +
        "\n" +
        "-- DROP TABLE confmats;\n" +
        "\n" +
        "CREATE TABLE confmats\n" +
        "(\n" +
        "  id serial NOT NULL,\n" +
        "  doc_id integer NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  cache_key character varying(256) NOT NULL,\n" +
        "  confmat bytea NOT NULL,\n" +
        "  CONSTRAINT confmats_pkey PRIMARY KEY (id),\n" +
        "  CONSTRAINT confmats_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
        "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE confmats\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE confmats TO ted;\n" +
        "GRANT ALL ON TABLE confmats TO operators;");
            // @formatter:on
        // @formatter:off
        confmats.add("CREATE INDEX confmats_doc_id_idx\n" +
        "  ON confmats\n" +
        "  USING btree\n" +
        "  (doc_id);");
        // @formatter:on
        // @formatter:off
        confmats.add("CREATE INDEX confmats_doc_id_page_id_idx\n" +
        "  ON confmats\n" +
        "  USING btree\n" +
        "  (doc_id, page_id);");
        // @formatter:on
        // @formatter:off
        confmats.add("CREATE INDEX confmats_cache_key_idx\n" +
        "  ON confmats\n" +
        "  USING btree\n" +
        "  (cache_key);");
        // @formatter:on
        statements.addAll(confmats);

        // ds_block is the second level of the document tree below ds_page; its key adds block_id
        // to (doc_id, page_id), and ds_line references that full three-column key, so ds_block
        // must precede ds_line.
        List<String> dsBlock = new LinkedList<>();
        // block_id is a plain integer here, not serial, so the inserting code has to supply block
        // numbers unique within a page. poly is NOT NULL, so a block cannot be stored without a
        // polygon, while angle may be left null.
        if(DbStorage.useStringIds)
            // @formatter:off
            dsBlock.add("-- Table: ds_block\n" +
        "\n" +
        "-- DROP TABLE ds_block;\n" +
        "\n" +
        "CREATE TABLE ds_block\n" +
        "(\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  block_id integer NOT NULL,\n" +
        "  poly polygon NOT NULL,\n" +
        "  angle real,\n" +
        "  CONSTRAINT ds_block_pkey PRIMARY KEY (doc_id, page_id, block_id),\n" +
        "  CONSTRAINT ds_block_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
        "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_block\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_block TO ted;\n" +
        "GRANT ALL ON TABLE ds_block TO operators;");
            // @formatter:on
        else
            // @formatter:off
            dsBlock.add("-- Table: ds_block\n" +
        "\n" +
        "-- DROP TABLE ds_block;\n" +
        "\n" +
        "CREATE TABLE ds_block\n" +
        "(\n" +
        "  doc_id integer NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  block_id integer NOT NULL,\n" +
        "  poly polygon NOT NULL,\n" +
        "  angle real,\n" +
        "  CONSTRAINT ds_block_pkey PRIMARY KEY (doc_id, page_id, block_id),\n" +
        "  CONSTRAINT ds_block_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
        "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_block\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_block TO ted;\n" +
        "GRANT ALL ON TABLE ds_block TO operators;");
            // @formatter:on
        // @formatter:off
        dsBlock.add("CREATE INDEX ds_block_doc_id_idx\n" +
        "  ON ds_block\n" +
        "  USING btree\n" +
        "  (doc_id);");
        // @formatter:on
        // @formatter:off
        dsBlock.add("CREATE INDEX ds_block_doc_id_page_id_idx\n" +
        "  ON ds_block\n" +
        "  USING btree\n" +
        "  (doc_id, page_id);");
        // @formatter:on
        statements.addAll(dsBlock);

        // ds_line keys each line by (doc_id, page_id, block_id, line_id) and its foreign key
        // points at the whole ds_block key, so a line can only be inserted once its block exists
        // on the same page.
        List<String> dsLine = new LinkedList<>();
        // orientation is a single NOT NULL character, so each line row must carry one; poly and
        // angle may be null. The two indexes cover lookups by document and by page, but not by
        // block, which is served by the primary key.
        if(DbStorage.useStringIds)
            // @formatter:off
            dsLine.add("-- Table: ds_line\n" +
        "\n" +
        "-- DROP TABLE ds_line;\n" +
        "\n" +
        "CREATE TABLE ds_line\n" +
        "(\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  block_id integer NOT NULL,\n" +
        "  line_id integer NOT NULL,\n" +
        "  poly polygon,\n" +
        "  orientation character(1) NOT NULL,\n" +
        "  angle real,\n" +
        "  CONSTRAINT ds_line_pkey PRIMARY KEY (doc_id, page_id, block_id, line_id),\n" +
        "  CONSTRAINT ds_line_doc_id_fkey FOREIGN KEY (doc_id, page_id, block_id)\n" +
        "      REFERENCES ds_block (doc_id, page_id, block_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_line\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_line TO ted;\n" +
        "GRANT ALL ON TABLE ds_line TO operators;");
            // @formatter:on
        else
            // @formatter:off
            dsLine.add("-- Table: ds_line\n" +
                "\n" +
                "-- DROP TABLE ds_line;\n" +
                "\n" +
                "CREATE TABLE ds_line\n" +
                "(\n" +
                "  doc_id integer NOT NULL,\n" +
                "  page_id integer NOT NULL,\n" +
                "  block_id integer NOT NULL,\n" +
                "  line_id integer NOT NULL,\n" +
                "  poly polygon,\n" +
                "  orientation character(1) NOT NULL,\n" +
                "  angle real,\n" +
                "  CONSTRAINT ds_line_pkey PRIMARY KEY (doc_id, page_id, block_id, line_id),\n" +
                "  CONSTRAINT ds_line_doc_id_fkey FOREIGN KEY (doc_id, page_id, block_id)\n" +
                "      REFERENCES ds_block (doc_id, page_id, block_id) MATCH SIMPLE\n" +
                "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
                ")\n" +
                "WITH (\n" +
                "  OIDS=FALSE\n" +
                ");\n" +
                "ALTER TABLE ds_line\n" +
                "  OWNER TO ted;\n" +
                "GRANT ALL ON TABLE ds_line TO ted;\n" +
                "GRANT ALL ON TABLE ds_line TO operators;");
            // @formatter:on
        // @formatter:off
        dsLine.add("CREATE INDEX ds_line_doc_id_idx\n" +
        "  ON ds_line\n" +
        "  USING btree\n" +
        "  (doc_id);");
        // @formatter:on
        // @formatter:off
        dsLine.add("CREATE INDEX ds_line_doc_id_page_id_idx\n" +
        "  ON ds_line\n" +
        "  USING btree\n" +
        "  (doc_id, page_id);");
        // @formatter:on
        statements.addAll(dsLine);

        // ds_part is the deepest level: its five-column key extends the ds_line key by part_id,
        // and deleting a line, block, page or document cascades down to its parts.
        List<String> dsPart = new LinkedList<>();
        // Unlike ds_line, both poly and angle are NOT NULL here, so a part row needs a polygon and
        // an angle; reference is the only optional column.
        if(DbStorage.useStringIds)
            // @formatter:off
            dsPart.add("-- Table: ds_part\n" +
        "\n" +
        "-- DROP TABLE ds_part;\n" +
        "\n" +
        "CREATE TABLE ds_part\n" +
        "(\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  block_id integer NOT NULL,\n" +
        "  line_id integer NOT NULL,\n" +
        "  part_id integer NOT NULL,\n" +
        "  poly polygon NOT NULL,\n" +
        "  angle real NOT NULL,\n" +
        "  reference text,\n" +
        "  CONSTRAINT ds_part_pkey PRIMARY KEY (doc_id, page_id, block_id, line_id, part_id),\n" +
        "  CONSTRAINT ds_part_doc_id_fkey FOREIGN KEY (doc_id, page_id, block_id, line_id)\n" +
        "      REFERENCES ds_line (doc_id, page_id, block_id, line_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_part\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_part TO ted;\n" +
        "GRANT ALL ON TABLE ds_part TO operators;");
            // @formatter:on
        else
            // @formatter:off
            dsPart.add("-- Table: ds_part\n" +
        "\n" +
        "-- DROP TABLE ds_part;\n" +
        "\n" +
        "CREATE TABLE ds_part\n" +
        "(\n" +
        "  doc_id integer NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  block_id integer NOT NULL,\n" +
        "  line_id integer NOT NULL,\n" +
        "  part_id integer NOT NULL,\n" +
        "  poly polygon NOT NULL,\n" +
        "  angle real NOT NULL,\n" +
        "  reference text,\n" +
        "  CONSTRAINT ds_part_pkey PRIMARY KEY (doc_id, page_id, block_id, line_id, part_id),\n" +
        "  CONSTRAINT ds_part_doc_id_fkey FOREIGN KEY (doc_id, page_id, block_id, line_id)\n" +
        "      REFERENCES ds_line (doc_id, page_id, block_id, line_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ds_part\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ds_part TO ted;\n" +
        "GRANT ALL ON TABLE ds_part TO operators;");
            // @formatter:on
        // @formatter:off
        dsPart.add("CREATE INDEX ds_part_doc_id_idx\n" +
        "  ON ds_part\n" +
        "  USING btree\n" +
        "  (doc_id);");
        // @formatter:on
        // @formatter:off
        dsPart.add("CREATE INDEX ds_part_doc_id_page_id_idx\n" +
        "  ON ds_part\n" +
        "  USING btree\n" +
        "  (doc_id, page_id);");
        // @formatter:on
        statements.addAll(dsPart);

        // filenames holds at most one filename per page, because its primary key is (doc_id,
        // page_id), the same columns as its foreign key to ds_page.
        List<String> filenames = new LinkedList<>();
        // The same filename may appear on several pages, since only the page key is unique; the
        // index on filename (with the database default collation) supports lookups from a file
        // name back to (doc_id, page_id).
        if(DbStorage.useStringIds)
            // @formatter:off
            filenames.add("-- Table: filenames\n" +
            "\n" +
            "-- DROP TABLE filenames;\n" +
            "\n" +
            "CREATE TABLE filenames\n" +
            "(\n" +
            "  doc_id character varying(36) NOT NULL,\n" +
            "  page_id integer NOT NULL,\n" +
            "  filename character varying(512) NOT NULL,\n" +
            "  CONSTRAINT filenames_pkey PRIMARY KEY (doc_id, page_id),\n" +
            "  CONSTRAINT filenames_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
            "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
            "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
            ")\n" +
            "WITH (\n" +
            "  OIDS=FALSE\n" +
            ");\n" +
            "ALTER TABLE filenames\n" +
            "  OWNER TO ted;\n" +
            "GRANT ALL ON TABLE filenames TO ted;\n" +
            "GRANT ALL ON TABLE filenames TO operators;");
            // @formatter:on
        else
            // @formatter:off
            filenames.add("-- Table: filenames\n" +
                "\n" +
                "-- DROP TABLE filenames;\n" +
                "\n" +
                "CREATE TABLE filenames\n" +
                "(\n" +
                "  doc_id integer NOT NULL,\n" +
                "  page_id integer NOT NULL,\n" +
                "  filename character varying(512) NOT NULL,\n" +
                "  CONSTRAINT filenames_pkey PRIMARY KEY (doc_id, page_id),\n" +
                "  CONSTRAINT filenames_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
                "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
                "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
                ")\n" +
                "WITH (\n" +
                "  OIDS=FALSE\n" +
                ");\n" +
                "ALTER TABLE filenames\n" +
                "  OWNER TO ted;\n" +
                "GRANT ALL ON TABLE filenames TO ted;\n" +
                "GRANT ALL ON TABLE filenames TO operators;");
            // @formatter:on
        // @formatter:off
        filenames.add("CREATE INDEX filenames_filename_idx\n" +
        "  ON filenames\n" +
        "  USING btree\n" +
        "  (filename COLLATE pg_catalog.\"default\");");
        // @formatter:on
        statements.addAll(filenames);

        // props attaches name/value pairs at any level of the tree: page_id, block_id, line_id and
        // part_id are nullable and only doc_id is under a foreign key, so a document-level
        // property leaves all four null.
        List<String> props = new LinkedList<>();
        // Because page_id and the lower ids are not tied to ds_page or the other tables, deleting
        // a page does not remove its props rows; they go only when the owning ds_doc row is
        // deleted. incl defaults to true when an insert omits it.
        if(DbStorage.useStringIds)
            // @formatter:off
            props.add("-- Table: props\n" +
        "\n" +
        "-- DROP TABLE props;\n" +
        "\n" +
        "CREATE TABLE props\n" +
        "(\n" +
        "  id serial NOT NULL,\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id integer,\n" +
        "  block_id integer,\n" +
        "  line_id integer,\n" +
        "  part_id integer,\n" +
        "  name character varying(512) NOT NULL,\n" +
        "  incl boolean NOT NULL DEFAULT true,\n" +
        "  value text,\n" +
        "  CONSTRAINT props_pkey PRIMARY KEY (id),\n" +
        "  CONSTRAINT props_doc_id_fkey FOREIGN KEY (doc_id)\n" +
        "      REFERENCES ds_doc (doc_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE props\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE props TO ted;\n" +
        "GRANT ALL ON TABLE props TO operators;");
            // @formatter:on
        else
            // @formatter:off
            props.add("-- Table: props\n" +
                "\n" +
                "-- DROP TABLE props;\n" +
                "\n" +
                "CREATE TABLE props\n" +
                "(\n" +
                "  id serial NOT NULL,\n" +
                "  doc_id integer NOT NULL,\n" +
                "  page_id integer,\n" +
                "  block_id integer,\n" +
                "  line_id integer,\n" +
                "  part_id integer,\n" +
                "  name character varying(512) NOT NULL,\n" +
                "  incl boolean NOT NULL DEFAULT true,\n" +
                "  value text,\n" +
                "  CONSTRAINT props_pkey PRIMARY KEY (id),\n" +
                "  CONSTRAINT props_doc_id_fkey FOREIGN KEY (doc_id)\n" +
                "      REFERENCES ds_doc (doc_id) MATCH SIMPLE\n" +
                "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
                ")\n" +
                "WITH (\n" +
                "  OIDS=FALSE\n" +
                ");\n" +
                "ALTER TABLE props\n" +
                "  OWNER TO ted;\n" +
                "GRANT ALL ON TABLE props TO ted;\n" +
                "GRANT ALL ON TABLE props TO operators;");
            // @formatter:on
        // @formatter:off
            props.add("CREATE INDEX props_doc_id_idx\n" +
            "  ON props\n" +
            "  USING btree\n" +
            "  (doc_id);");
            // @formatter:on
        // @formatter:off
            props.add("CREATE INDEX props_doc_id_page_id_idx\n" +
            "  ON props\n" +
            "  USING btree\n" +
            "  (doc_id, page_id);");
            // @formatter:on
        // @formatter:off
            props.add("CREATE INDEX props_id_idx\n" +
            "  ON props\n" +
            "  USING btree\n" +
            "  (id);");
            // @formatter:on
        // @formatter:off
            props.add("CREATE INDEX props_name_value_idx\n" +
            "  ON props\n" +
            "  USING btree\n" +
            "  (name COLLATE pg_catalog.\"default\", value COLLATE pg_catalog.\"default\");");
            // @formatter:on
        statements.addAll(props);

        // request_cache maps a request string of up to 512 characters to a page; it has no primary
        // key or unique constraint, so the same (request, doc_id, page_id) row can be stored more
        // than once.
        List<String> requestCache = new LinkedList<>();
        // The foreign key to ds_page means a cached entry disappears with its page, and the
        // request index supports looking up the pages stored for a given request.
        if(DbStorage.useStringIds)
            // @formatter:off
            requestCache.add("-- Table: request_cache\n" +
        "\n" +
        "-- DROP TABLE request_cache;\n" +
        "\n" +
        "CREATE TABLE request_cache\n" +
        "(\n" +
        "  request character varying(512) NOT NULL,\n" +
        "  doc_id character varying(36) NOT NULL,\n" +
        "  page_id integer NOT NULL,\n" +
        "  CONSTRAINT request_cache_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
        "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE request_cache\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE request_cache TO ted;\n" +
        "GRANT ALL ON TABLE request_cache TO operators;");
            // @formatter:on
        else
            // @formatter:off
            requestCache.add("-- Table: request_cache\n" +
                "\n" +
                "-- DROP TABLE request_cache;\n" +
                "\n" +
                "CREATE TABLE request_cache\n" +
                "(\n" +
                "  request character varying(512) NOT NULL,\n" +
                "  doc_id integer NOT NULL,\n" +
                "  page_id integer NOT NULL,\n" +
                "  CONSTRAINT request_cache_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
                "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
                "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
                ")\n" +
                "WITH (\n" +
                "  OIDS=FALSE\n" +
                ");\n" +
                "ALTER TABLE request_cache\n" +
                "  OWNER TO ted;\n" +
                "GRANT ALL ON TABLE request_cache TO ted;\n" +
                "GRANT ALL ON TABLE request_cache TO operators;");
            // @formatter:on
        // @formatter:off
        requestCache.add("CREATE INDEX request_cache_doc_id_page_id_idx\n" +
        "  ON request_cache\n" +
        "  USING btree\n" +
        "  (doc_id, page_id);");
        // @formatter:on
        // @formatter:off
        requestCache.add("CREATE INDEX request_cache_request_idx\n" +
        "  ON request_cache\n" +
        "  USING btree\n" +
        "  (request COLLATE pg_catalog.\"default\");");
        // @formatter:on
        statements.addAll(requestCache);

        // ngrams rows point at confmats through confmat_id, so this table has to come after
        // confmats; its indexes are built in a separate list and appended after the CREATE TABLE
        // string so they run once the table exists.
        List<String> ngrams = new LinkedList<>();
            // @formatter:off
        ngrams.add("CREATE TABLE ngrams\n" +
        "(\n" +
        "  ngram_id integer NOT NULL,\n" +
        "  confmat_id integer NOT NULL,\n" +
        "  costs real NOT NULL,\n" +
        "  start_idx integer NOT NULL,\n" +
        "  end_idx integer NOT NULL,\n" +
        "  CONSTRAINT ngrams_confmat_fkey FOREIGN KEY (confmat_id)\n" +
        "      REFERENCES confmats (id) MATCH SIMPLE\n" +
        "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ngrams\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ngrams TO ted;\n" +
        "GRANT ALL ON TABLE ngrams TO operators;");
            // @formatter:on
        List<String> ngramsIndexes = new LinkedList<>();
        // @formatter:off
        ngramsIndexes.add("CREATE INDEX ngrams_id_idx\n" +
        "  ON ngrams\n" +
        "  USING btree\n" +
        "  (ngram_id);");
        // @formatter:on
        // @formatter:off
        ngramsIndexes.add("CREATE INDEX ngrams_id_costs_idx\n" +
        "  ON ngrams\n" +
        "  USING btree\n" +
        "  (ngram_id, costs);");
        // @formatter:on
        // @formatter:off
        ngramsIndexes.add("CREATE INDEX ngrams_id_costs_start_end_idx\n" +
        "  ON ngrams\n" +
        "  USING btree\n" +
        "  (ngram_id, costs, start_idx, end_idx);");
        // @formatter:on
        ngrams.addAll(ngramsIndexes);
        // ngrams has no primary key, so duplicate rows are possible; rows are reached through the
        // ngram_id indexes, whose widest form (ngram_id, costs, start_idx, end_idx) holds every
        // column except confmat_id.
        statements.addAll(ngrams);

        // @formatter:off
        statements.add("CREATE TABLE ngrams_list\n" +
        "(\n" +
        "  ngram character varying(5) NOT NULL,\n" +
        "  ngram_id integer NOT NULL,\n" +
        "  CONSTRAINT ngrams_list_pkey PRIMARY KEY (ngram)\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE ngrams_list\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE ngrams_list TO ted;\n" +
        "GRANT ALL ON TABLE ngrams_list TO operators;");
        // @formatter:on

        List<String> streams = new LinkedList<>();
        // streams allows at most two rows per page, one for each casesensitive value, because that
        // flag is part of the primary key; version starts at 0 when an insert omits it. charmaps,
        // added after this, has a single text column and no key or index, so nothing stops
        // duplicate entries.
        if(DbStorage.useStringIds)
            // @formatter:off
            streams.add("-- Table: streams\n" +
            "\n" +
            "-- DROP TABLE streams;\n" +
            "\n" +
            "CREATE TABLE streams\n" +
            "(\n" +
            "  doc_id character varying(36) NOT NULL,\n" +
            "  page_id integer NOT NULL,\n" +
            "  casesensitive boolean NOT NULL,\n" +
            "  version integer NOT NULL DEFAULT 0,\n" +
            "  stream bytea NOT NULL,\n" +
            "  CONSTRAINT streams_pkey PRIMARY KEY (doc_id, page_id, casesensitive),\n" +
            "  CONSTRAINT streams_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
            "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
            "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
            ")\n" +
            "WITH (\n" +
            "  OIDS=FALSE\n" +
            ");\n" +
            "ALTER TABLE streams\n" +
            "  OWNER TO ted;\n" +
            "GRANT ALL ON TABLE streams TO ted;\n" +
            "GRANT ALL ON TABLE streams TO operators;");
            // @formatter:on
        else
            // @formatter:off
        streams.add("-- Table: streams\n" +
            "\n" +
            "-- DROP TABLE streams;\n" +
            "\n" +
            "CREATE TABLE streams\n" +
            "(\n" +
            "  doc_id integer NOT NULL,\n" +
            "  page_id integer NOT NULL,\n" +
            "  casesensitive boolean NOT NULL,\n" +
            "  version integer NOT NULL DEFAULT 0,\n" +
            "  stream bytea NOT NULL,\n" +
            "  CONSTRAINT streams_pkey PRIMARY KEY (doc_id, page_id, casesensitive),\n" +
            "  CONSTRAINT streams_doc_id_fkey FOREIGN KEY (doc_id, page_id)\n" +
            "      REFERENCES ds_page (doc_id, page_id) MATCH SIMPLE\n" +
            "      ON UPDATE CASCADE ON DELETE CASCADE\n" +
            ")\n" +
            "WITH (\n" +
            "  OIDS=FALSE\n" +
            ");\n" +
            "ALTER TABLE streams\n" +
            "  OWNER TO ted;\n" +
            "GRANT ALL ON TABLE streams TO ted;\n" +
            "GRANT ALL ON TABLE streams TO operators;");
            // @formatter:on
        // @formatter:off
        streams.add("CREATE INDEX streams_docid_pageid_casesensitive\n" +
        "  ON streams\n" +
        "  USING btree\n" +
        "  (doc_id, page_id, casesensitive);");
        // @formatter:on
        statements.addAll(streams);

        // @formatter:off
        statements.add("-- Table: charmaps\n" +
        "\n" +
        "-- DROP TABLE charmaps;\n" +
        "\n" +
        "CREATE TABLE charmaps\n" +
        "(\n" +
        "  charmap text NOT NULL\n" +
        ")\n" +
        "WITH (\n" +
        "  OIDS=FALSE\n" +
        ");\n" +
        "ALTER TABLE charmaps\n" +
        "  OWNER TO ted;\n" +
        "GRANT ALL ON TABLE charmaps TO ted;\n" +
        "GRANT ALL ON TABLE charmaps TO operators;");
        // @formatter:on

        return statements;
    }

    // Joins the items into a parenthesized, comma-separated list, e.g. "(1, 2, 3)".
    public static <T> String formatTuple(Collection<T> items) {
        // Example: a list of 1, 2 and 3 gives "(1, 2, 3)"; an empty collection gives "()". Each
        // item is appended through its string form with no quoting or escaping, so strings "a" and
        // "b" give "(a, b)", a null element is written as "null", and a null collection throws
        // NullPointerException from the loop.
        StringBuilder sb = new StringBuilder();
        // Marks whether the separator is needed; it stays true only until the first item has been
        // written, so no comma precedes the first element.
        boolean first = true;
        sb.append("(");
        for(T item : items) {
            // Writes ", " before every item except the first; for three items that yields exactly
            // two separators.
            sb.append(first ? "" : ", ");
            sb.append(item);
            first = false;
        }
        // The closing parenthesis is added even when the loop never ran, which is how an empty
        // input produces "()".
        sb.append(")");
        return sb.toString();
    }
}
