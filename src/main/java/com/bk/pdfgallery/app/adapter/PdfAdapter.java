/*
 * Lists PDF names in a RecyclerView and filters them by a search text. The full list given to the
 * constructor is kept as it is, while a second list holds the rows shown; binding, clicks, getItem
 * and getItemCount all read the shown list. A row tap opens PDFViewActivity with that row's path
 * and name, and the delete icon hands the shown position to the listener.
 */
package com.bk.pdfgallery.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bk.pdfgallery.PDFViewActivity;
import com.bk.pdfgallery.R;
import com.bk.pdfgallery.app.model.PdfInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.MyViewHolder> {
    List<PdfInfo> listPdf;
    Context context;
    /**
     * Rows currently shown; it starts as a copy of the full list and only PdfFileFilter rebuilds
     * it, so later changes to the full list appear only after the next filter call.
     */
    List<PdfInfo> tempListPdf;
    OnItemClickListener onItemClickListener;

    public PdfAdapter(Context context, List<PdfInfo> listPdf, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.listPdf = listPdf;
        this.onItemClickListener = onItemClickListener;
        tempListPdf = new ArrayList<>();
        tempListPdf.addAll(listPdf);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPdfName;
        ImageView btnDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvPdfName = itemView.findViewById(R.id.tv_pdf_name);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_pdf_name, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvPdfName.setText(tempListPdf.get(position).getFileName());
        // The position is stored as a tag and read back on click, so a click uses the position
        // from the row's last bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                Intent intent = new Intent(context, PDFViewActivity.class);
                intent.putExtra("FilePath", tempListPdf.get(index).getFilePath());
                intent.putExtra("FileName", tempListPdf.get(index).getFileName());
                // NEW_TASK lets the viewer start from a context that is not an activity, such as
                // the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.btnDelete.setTag(position);
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                // The index points into the shown list, so after filtering it can differ from the
                // same item's index in the full list.
                onItemClickListener.onItemDelete(index);
            }
        });
    }

    public void PdfFileFilter(String searchText) {
        // Matching is a case-insensitive substring test in the default locale: "rep" matches
        // "AnnualReport.pdf", and an empty text restores every row.
        searchText = searchText.toLowerCase(Locale.getDefault());
        tempListPdf.clear();
        if (searchText.length() == 0) {
            tempListPdf.addAll(listPdf);
        } else {
            for (PdfInfo pdfInfo : listPdf) {
                if (searchText.length() != 0 && pdfInfo.getFileName().toLowerCase(Locale.getDefault()).contains(searchText)) {
                    tempListPdf.add(pdfInfo);
                }
            }
        }
        // The whole list is redrawn because any set of rows may have been added or removed.
        notifyDataSetChanged();
    }

    public PdfInfo getItem(int position) {
        return tempListPdf.get(position);
    }

    @Override
    public int getItemCount() {
        return tempListPdf.size();
    }

    public interface OnItemClickListener {
        public void onItemDelete(int position);
    }
}
